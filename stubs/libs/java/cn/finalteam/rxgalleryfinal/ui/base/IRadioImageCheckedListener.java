// Stand-in for RxGalleryFinal 1.1.x (not served by any registry): receives the path of the picked
// image in cropAfter (this stand-in does not crop; it hands on the picked file).
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
