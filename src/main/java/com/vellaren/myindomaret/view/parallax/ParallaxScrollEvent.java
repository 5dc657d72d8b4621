package com.vellaren.myindomaret.view.parallax;

import android.view.View;

/**
 * The basic event that provides the view's scroll position
 */
public interface ParallaxScrollEvent {

    /**
     * Receives two scroll values, f and s, and the view they apply to.
     */
    void onScroll(double f, double s, View  view);

}
