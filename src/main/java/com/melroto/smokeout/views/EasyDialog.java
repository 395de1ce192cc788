/*
 * Shows a full-window translucent Dialog. Its root FrameLayout is the tinted outside and holds a
 * second FrameLayout, the box that carries the caller's layout. The setters only record values
 * until show applies them. show sets the box width, shows the dialog and posts the anchor
 * placement so it runs after layout. It then fades the box alpha and animates the outside from
 * transparent to the chosen colour. Every dismissal reaches the listener through the Dialog's own
 * dismiss listener.
 */
package com.melroto.smokeout.views;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A hint popup over the whole window: the outside is tinted and the given layout is shown in a
 * coloured box below (gravity 1) or above (gravity 0) an anchor view. The setters chain; dismissing
 * the popup tells the listener.
 */
public class EasyDialog {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    private final Dialog mDialog;
    private final FrameLayout mOutside;
    private final FrameLayout mContent;
    private View mAnchor;
    /**
     * The defaults put the box below the anchor, let an outside click dismiss, add no tint or
     * fade, and keep the box fully opaque.
     */
    private int mGravity = GRAVITY_BOTTOM;
    private boolean mMatchParent;
    private boolean mTouchOutsideDismiss = true;
    private int mOutsideColor = Color.TRANSPARENT;
    /**
     * A duration of 0 makes each animation jump straight to its end value.
     */
    private int mOutsideFadeDuration;
    private int mAlphaDuration;
    private float mAlphaFrom = 1.0f;
    private float mAlphaTo = 1.0f;
    private OnEasyDialogDismissed mListener;

    public EasyDialog(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mOutside = new FrameLayout(context);
        mContent = new FrameLayout(context);
        // touches on the box itself are not outside touches
        mContent.setClickable(true);
        // Starts as wrap-content; show then sets the width from mMatchParent, and
        // placeNextToAnchor sets the top margin.
        mOutside.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so setTouchOutsideDismiss still takes effect after this
                // listener is installed.
                if (mTouchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        mDialog.setContentView(mOutside);
        // Catches dismiss calls as well as cancels such as the Back key, so the listener hears
        // each way the popup closes.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismissed();
                }
            }
        });
    }

    public EasyDialog setLayout(View layout) {
        // Clears any earlier layout so the box holds only one child.
        mContent.removeAllViews();
        mContent.addView(layout);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        mContent.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float from, float to) {
        mAlphaDuration = duration;
        mAlphaFrom = from;
        mAlphaTo = to;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        mTouchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        mMatchParent = matchParent;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        mOutsideColor = color;
        return this;
    }

    public EasyDialog fadeInOutsideColor(int duration) {
        mOutsideFadeDuration = duration;
        return this;
    }

    public EasyDialog setOnEasyDialogDismissed(OnEasyDialogDismissed listener) {
        mListener = listener;
        return this;
    }

    public EasyDialog show() {
        mContent.getLayoutParams().width = mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        // the window and the anchor have their places once laid out
        mOutside.post(new Runnable() {
            @Override
            public void run() {
                placeNextToAnchor();
            }
        });

        mContent.setAlpha(mAlphaFrom);
        // With the default alpha of 1 at both ends, no visible fade takes place.
        mContent.animate().alpha(mAlphaTo).setDuration(mAlphaDuration).start();
        // ofArgb blends each colour channel, for example from transparent to 0x80000000 over
        // mOutsideFadeDuration.
        ValueAnimator outsideFade = ValueAnimator.ofArgb(Color.TRANSPARENT, mOutsideColor);
        outsideFade.setDuration(mOutsideFadeDuration);
        outsideFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOutside.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        outsideFade.start();
        return this;
    }

    private void placeNextToAnchor() {
        // Without an anchor the box stays at the window's top-left.
        if (mAnchor == null) {
            return;
        }
        int[] anchor = new int[2];
        int[] window = new int[2];
        mAnchor.getLocationOnScreen(anchor);
        mOutside.getLocationOnScreen(window);
        // Both positions are screen coordinates, so the difference is the anchor's top inside the
        // dialog window; an anchor at y 500 in a window at y 75 gives 425.
        int anchorTop = anchor[1] - window[1];
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        // Below: 425 + an anchor height of 100 gives 525. Above: 425 minus a box height of 600 is
        // clamped to 0, so a tall box stays on screen.
        params.topMargin = mGravity == GRAVITY_BOTTOM
                ? anchorTop + mAnchor.getHeight()
                : Math.max(0, anchorTop - mContent.getHeight());
        // Setting the params again causes a new layout that uses the margin.
        mContent.setLayoutParams(params);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
