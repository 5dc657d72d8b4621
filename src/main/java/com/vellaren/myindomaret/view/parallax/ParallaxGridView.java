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
    }

    /** The top padding takes the header's height before the rows are measured and laid out. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (parallaxView != null) {
            parallaxView.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, parallaxView.getLayoutParams().height));
            setPadding(getPaddingLeft(), parallaxView.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setScrollEvent(ParallaxScrollEvent scrollEvent) {
        this.scrollEvent = scrollEvent;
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
