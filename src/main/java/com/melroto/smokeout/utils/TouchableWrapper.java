/*
 * Frame layout that watches touches passing through it and tells a Fragment_Map whether a finger
 * is down. The flag is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
 */
package com.melroto.smokeout.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melroto.smokeout.fragments.Fragment_Map;

public class TouchableWrapper extends FrameLayout {
    private Fragment_Map mWrapped;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setWrappedFragment(final Fragment_Map parentMap) {
        mWrapped = parentMap;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {

        // Until setWrappedFragment is called, touches pass through without any flag changes.
        if (mWrapped != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mWrapped.setUserIsTouching(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mWrapped.setUserIsTouching(false);
                    break;
            }
        }
        // Always forwarded afterwards, so child views still get every gesture; other actions, such
        // as ACTION_MOVE, leave the flag as it was.
        return super.dispatchTouchEvent(event);
    }
}
