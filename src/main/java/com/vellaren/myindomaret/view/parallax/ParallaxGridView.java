package com.vellaren.myindomaret.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView whose parallax view stands above its rows: the view is put behind the grid in the
 * grid's parent, the grid's top padding leaves room for it, and it moves up at the Parameters'
 * fraction of the grid's scroll.
 */
public class ParallaxGridView extends GridView implements ParallaxView, AbsListView.OnScrollListener {

    private View parallaxView;
    private ParallaxScrollEvent scrollEvent;
    private Parameters parameters = new Parameters(0.5);

    public ParallaxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setClipToPadding(false);
    }

    @Override
    public void setParallaxView(View view) {
        parallaxView = view;
        ViewGroup parent = (ViewGroup) getParent();
        parent.addView(view, parent.indexOfChild(this));
        view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getPaddingTop() != v.getHeight()) {
                    setPadding(getPaddingLeft(), v.getHeight(), getPaddingRight(), getPaddingBottom());
                }
            }
        });
    }

    @Override
    public void setScrollEvent(ParallaxScrollEvent setParallaxEvent) {
        scrollEvent = setParallaxEvent;
    }

    @Override
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public Parameters getParameters() {
        return parameters;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (parallaxView == null) {
            return;
        }
        // Once the first row is gone the header has scrolled away whole.
        int scrolled = parallaxView.getHeight();
        if (firstVisibleItem == 0 && getChildCount() > 0) {
            scrolled = Math.min(scrolled, getPaddingTop() - getChildAt(0).getTop());
        }
        double moved = scrolled * parameters.getSpeed();
        parallaxView.setTranslationY((float) -moved);
        if (scrollEvent != null) {
            scrollEvent.onScroll(moved, scrolled, parallaxView);
        }
    }
}
