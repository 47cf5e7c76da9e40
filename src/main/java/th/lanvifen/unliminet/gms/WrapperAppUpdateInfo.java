/*
 * Describes an app update for WrapperAppUpdateManager callers. As written, every status check
 * returns false and the available version code stays at its default of 0, so callers always see no
 * update.
 */
package th.lanvifen.unliminet.gms;

public final class WrapperAppUpdateInfo {
    
        public static final int FLEXIBLE = 0;
        public static final int IMMEDIATE = 1;

        private int availableVersionCode;
        
        public final boolean isAvailable() {
            return false;
        }
    
        public final int getAvailableVersionCode() {
            return availableVersionCode;
        }
    
        public final boolean isDownloaded() {
            return false;
        }
    
        public final boolean isInProgress() {
            return false;
        }
}
