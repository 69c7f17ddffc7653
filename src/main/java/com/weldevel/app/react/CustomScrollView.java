/*
 * A ScrollView whose isNestedScrollingEnabled always reports true, whatever is passed to either
 * nested-scrolling setter.
 */
package com.weldevel.app.react;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    boolean nestedScrollEnabled;

    public void setNestedScrollEnabled(boolean nestedScrollEnabled) {
        this.nestedScrollEnabled = nestedScrollEnabled;
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a constant, so nested scrolling cannot be switched off for this view.
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return true;
    }

}
