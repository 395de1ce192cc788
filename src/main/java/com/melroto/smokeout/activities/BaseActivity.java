package com.melroto.smokeout.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melroto.smokeout.R;
import com.melroto.smokeout.updates.DownloadService;
import com.melroto.smokeout.utils.AdManager;
import com.melroto.smokeout.utils.AdMetadataManager;
import com.google.android.gms.ads.AdView;

/**
 * Base of the app's screens: the title, the ad view and the shared options menu (search, refresh,
 * preferences).
 */
public abstract class BaseActivity extends Activity
{
    /**
     * Id of the screen's AdView, or 0 when it has none.
     */
    protected abstract int getAdViewID();

    /**
     * Ids of the menu items this screen hides, or null for none.
     */
    protected abstract int[] getMenuItemsToHide();

    /**
     * String resource of the title, or 0 to keep the default.
     */
    protected abstract int getTitleResourceId();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 0 leaves the title from the manifest or theme.
        if (getTitleResourceId() != 0)
        {
            setTitle(getTitleResourceId());
        }
    }

    /**
     * Runs after the subclass has set its content view, so the ad view can be found.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (getAdViewID() != 0)
        {
            // The id must exist in the content view, otherwise adView is null and loadAd throws.
            AdView adView = findViewById(getAdViewID());
            adView.loadAd(new AdManager(new AdMetadataManager(this)).getAdRequest());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Every screen inflates the same menu and then hides its own exceptions.
        getMenuInflater().inflate(R.menu.menu_a_main, menu);
        int[] itemsToHide = getMenuItemsToHide();
        if (itemsToHide != null)
        {
            for (int itemId : itemsToHide)
            {
                // Each id must be in menu_a_main; findItem returns null for any other id.
                menu.findItem(itemId).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.main_menuitem_search)
        {
            startActivity(new Intent(this, Activity_SearchShop.class));
            return true;
        }
        else if (itemId == R.id.main_menuitem_refresh)
        {
            // true marks the update as user-started, so its result broadcast carries a toast text.
            DownloadService.startUpdateService(this, true);
            return true;
        }
        else if (itemId == R.id.main_menuitem_preferences)
        {
            startActivity(new Intent(this, Activity_Preferences.class));
            return true;
        }
        // Items not handled here fall through to the framework. Subclasses handle their own items,
        // such as Up, before calling this.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard of the focused view, if there is one.
     */
    protected void hideKeyboard()
    {
        View focused = getCurrentFocus();
        if (focused != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 means no special hide conditions.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
