/*
 * Shows an HTML page bundled in the app's assets, whose file name comes from a string resource, in
 * a WebView with built-in zoom controls. It reports the screen to analytics on both create and
 * resume. The action bar's up button finishes the activity, returning to the previous screen.
 */
package com.melroto.smokeout.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melroto.smokeout.R;
import com.melroto.smokeout.utils.Analytics;

public class Activity_About extends BaseActivity
{
    private static final String ANALYTICS_SCREEN_NAME = "About";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_a_about);

        Analytics.showScreen(this, ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONCREATE);

        WebView aboutWebView = findViewById(R.id.about_webview);
        aboutWebView.loadUrl("file:///android_asset/" + getResources().getString(R.string.about_html_filename));
        WebSettings settings = aboutWebView.getSettings();
        settings.setBuiltInZoomControls(true);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.showScreen(this, ANALYTICS_SCREEN_NAME, Analytics.ScreenEventType.ONRESUME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up is handled as a plain finish; any other item goes to BaseActivity.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getAdViewID()
    {
        return R.id.about_ad;
    }

    @Override
    public int[] getMenuItemsToHide()
    {
        return null;
    }

    @Override
    public int getTitleResourceId()
    {
        return 0;
    }
}
