package com.vellaren.myindomaret.view.parallax;

import android.view.View;

/**
 * The basic event that provides the view's scroll position
 */
public interface ParallaxScrollEvent {

    /**
     * Receives how far the view moved, how far the list scrolled, and the view they apply to.
     */
    void onScroll(double moved, double scrolled, View  view);

}
