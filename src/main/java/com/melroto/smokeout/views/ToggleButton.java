package com.melroto.smokeout.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.melroto.smokeout.R;

/**
 * A button that is toggled on or off. Its drawable state carries "toggled", so selectors can
 * colour the two states.
 */
public class ToggleButton extends Button {
    /**
     * Custom drawable state attribute that selectors can match.
     */
    private static final int[] STATE_TOGGLED = {R.attr.toggled};
    private boolean mToggled;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        // The XML attribute toggled sets the start state, off by default.
        setToggle(a.getBoolean(R.styleable.ToggleButton_toggled, false));
        a.recycle();
    }

    public void setToggle(boolean toggled) {
        mToggled = toggled;
        // Without this, selectors would keep the old look until some other state change.
        refreshDrawableState();
    }

    public boolean isToggled() {
        return mToggled;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The +1 reserves the slot that mergeDrawableStates fills with STATE_TOGGLED.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mToggled) {
            mergeDrawableStates(state, STATE_TOGGLED);
        }
        return state;
    }

    /**
     * Inside a SearchToggleBar a click toggles this button on and the others off before the
     * click listener runs.
     */
    @Override
    public boolean performClick() {
        // The bar is toggled before super, so a click listener already sees the new toggled
        // button.
        if (getParent() instanceof SearchToggleBar) {
            ((SearchToggleBar) getParent()).toggle(this);
        }
        return super.performClick();
    }
}
