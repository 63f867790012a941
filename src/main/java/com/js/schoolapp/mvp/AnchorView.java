package com.js.schoolapp.mvp;

/**
 * What every presenter may ask of its view. Activities and fragments both implement it, so it is
 * an interface; anything else a presenter needs it finds on the concrete view, by reflection or
 * by a cast.
 */
public interface AnchorView {

    void showProgress(String msg);

    void hideProgress();

    void Toast(String msg);
}
