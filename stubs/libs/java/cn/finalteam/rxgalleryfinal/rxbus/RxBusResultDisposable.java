// Stand-in for RxGalleryFinal 1.1.x (not served by any registry): the result callback the app
// subclasses, as a plain class (no RxJava); onNext hands an event to the app's onEvent.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {
    protected abstract void onEvent(T t) throws Exception;

    public final void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e("RxBusResultDisposable", "onEvent failed", e);
        }
    }
}
