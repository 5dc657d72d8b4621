/*
 * Adds nothing to TextView. Each of the three constructors passes its arguments straight to the
 * matching TextView constructor, so the view works from code and from XML layouts.
 */
package com.vellaren.myindomaret.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView for titles and labels.
 */
public class TextViewCustom extends TextView {

    public TextViewCustom(Context context) {
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
