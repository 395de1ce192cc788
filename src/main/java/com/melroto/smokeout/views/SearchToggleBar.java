package com.melroto.smokeout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of ToggleButtons of which exactly one is toggled: the last one clicked.
 */
public class SearchToggleBar extends LinearLayout {

    public SearchToggleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Package-private: ToggleButton.performClick calls it. Children that are not ToggleButtons are
     * left alone.
     */
    void toggle(ToggleButton clicked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ToggleButton) {
                ((ToggleButton) child).setToggle(child == clicked);
            }
        }
    }

    /**
     * The toggled button, or null when none is.
     */
    public ToggleButton getToggledButton() {
        // If XML left several buttons toggled, the first in child order is returned.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ToggleButton && ((ToggleButton) child).isToggled()) {
                return (ToggleButton) child;
            }
        }
        return null;
    }
}
