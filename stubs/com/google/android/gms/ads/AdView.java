// Stand-in for Google Mobile Ads' AdView: a banner slot that shows a grey "Ad" placeholder once an
// ad is requested. There is no ad server, so the request never completes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner ad view, usable from code and from layout XML. */
public class AdView extends FrameLayout {

    private AdRequest mRequest;
    private TextView mPlaceholder;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps {@code request} and shows a grey placeholder labelled "Ad". */
    public void loadAd(AdRequest request) {
        mRequest = request;
        setBackgroundColor(0xFFBDBDBD);
        if (mPlaceholder == null) {
            mPlaceholder = new TextView(getContext());
            mPlaceholder.setText("Ad");
            addView(mPlaceholder, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /** True once a request was handed to {@link #loadAd}; it never finishes here. */
    public boolean isLoading() {
        return mRequest != null;
    }
}
