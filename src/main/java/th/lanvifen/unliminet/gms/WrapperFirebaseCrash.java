/*
 * Forwards log messages to FirebaseCrash. The static log and Companion.log take the same path,
 * because the static form delegates to the single Companion instance.
 */
package th.lanvifen.unliminet.gms;

import com.google.firebase.crash.FirebaseCrash;

public final class WrapperFirebaseCrash {
    
    public static final Companion Companion = new Companion();

    public static void log(String msg) {
        Companion.log(msg);
    }
    
    public static final class Companion {
        private Companion() {
        }

        public final void log(String msg) {
            FirebaseCrash.log(msg);
        }
    }
}
