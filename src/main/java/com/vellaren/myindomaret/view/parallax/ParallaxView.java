/*
 * Package-private contract for attaching a view, a ParallaxScrollEvent callback and Parameters,
 * which can be read back.
 */
package com.vellaren.myindomaret.view.parallax;

import android.view.View;

interface ParallaxView {

    void setParallaxView(View view);

    void setScrollEvent(ParallaxScrollEvent scrollEvent);

    void setParameters(Parameters parameters);

    Parameters getParameters();
}
