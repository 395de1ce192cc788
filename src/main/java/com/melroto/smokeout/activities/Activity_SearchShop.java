/*
 * Shows the search fragment in a holder view and sends a picked shop back to Activity_Main.
 * onShopClicked starts the main screen with CLEAR_TOP and SINGLE_TOP, so an existing main screen
 * gets the id in onNewIntent and is not created again.
 */
package com.melroto.smokeout.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.melroto.smokeout.R;
import com.melroto.smokeout.fragments.Fragment_SearchShop;

/**
 * Search screen: hosts the shop search and hands a chosen shop to the main screen.
 */
public class Activity_SearchShop extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_a_searchshop);
        // Shows the up arrow. Its android.R.id.home click is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only when the manager has none with this tag, so a restored
        // fragment is reused rather than doubled.
        if (getFragmentManager().findFragmentByTag(Fragment_SearchShop.FRAGMENT_TAG) == null)
        {
            getFragmentManager().beginTransaction()
                    .add(R.id.searchshop_holder, new Fragment_SearchShop(), Fragment_SearchShop.FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Brings the main screen back to the front with the shop, and closes the search.
     */
    public void onShopClicked(int shopId)
    {
        Intent intent = new Intent(this, Activity_Main.class);
        intent.putExtra(Activity_Main.EXTRA_SEARCHED_SHOP_ID, shopId);
        // CLEAR_TOP removes screens above an existing main screen, and SINGLE_TOP delivers the
        // intent to that screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the search screen, so Back does not return to it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up only finishes this screen and returns to the one below.
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getAdViewID()
    {
        return R.id.search_ad;
    }

    @Override
    protected int[] getMenuItemsToHide()
    {
        // Hides search so the search screen cannot open itself again.
        return new int[]{R.id.main_menuitem_search};
    }

    @Override
    protected int getTitleResourceId()
    {
        return 0;
    }
}
