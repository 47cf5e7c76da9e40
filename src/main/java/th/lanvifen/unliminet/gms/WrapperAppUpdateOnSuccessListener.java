/*
 * A single-method callback that receives a result of type T; WrapperAppUpdateManager accepts one
 * typed to WrapperAppUpdateInfo.
 */
package th.lanvifen.unliminet.gms;

public interface WrapperAppUpdateOnSuccessListener<T> {
        void onSuccess(T t);
}
