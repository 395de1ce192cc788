/*
 * Base for activities shown in a dialog-sized window: onCreate removes the title bar, which must
 * be requested before a subclass calls setContentView, and every onResume resizes the window.
 * correctWindow sets the width to getWidthFactor times the display width, the height to match the
 * parent, and the window fully opaque. For example, a 1080-pixel-wide display gives 0.9 × 1080 =
 * 972 pixels.
 */
package com.melroto.smokeout.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

abstract class Activity_Dialog extends Activity
{

    void correctWindow()
    {
        Configuration conf = getResources().getConfiguration();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); //for getting screen size
        int width = d.getWidth();
        params.width = (int) (getWidthFactor(conf.orientation) * width);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        correctWindow();
    }

    public float getHeightFactor(int currentOrientation)
    {
        return 0.9f;
    }

    /**
     * Ignores the orientation and returns 0.9; because it is not final, a subclass can override it
     * to size the window differently per orientation.
     */
    float getWidthFactor(int currentOrientation)
    {
        return 0.9f;
    }

}
