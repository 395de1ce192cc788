/*
 * Connects the map fragment to shop list updates. onCreate registers an UpdateBroadcastReceiver
 * with this activity as callback, so refreshReceived runs on each completed-update broadcast until
 * onDestroy unregisters it. A shop id in the starting intent, or in a later one from the search
 * screen, is passed to the map fragment found by R.id.map. Each onResume compares the time since
 * DownloadService's last update with a wait from resources, and starts an update that was not
 * started by the user once that wait is over.
 */
package com.melroto.smokeout.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.melroto.smokeout.R;
import com.melroto.smokeout.fragments.Fragment_Map;
import com.melroto.smokeout.updates.DownloadService;
import com.melroto.smokeout.updates.IRefreshReceivingObject;
import com.melroto.smokeout.updates.UpdateBroadcastReceiver;

/**
 * Main screen: hosts the map, takes shops chosen in search, shows the result of a user-started
 * shop list update and starts an automatic one when the last check is too old.
 */
public class Activity_Main extends BaseActivity implements IRefreshReceivingObject
{
    /**
     * Read as an int with -1 as the default, so a missing extra and -1 both mean no shop was
     * searched.
     */
    public static final String EXTRA_SEARCHED_SHOP_ID = "extra_searched_shop_id";

    private final UpdateBroadcastReceiver mUpdateReceiver = new UpdateBroadcastReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_a_main);
        mUpdateReceiver.register(getApplicationContext(), DownloadService.BROADCAST_UPDATE_ACTION_COMPLETED);
        // Runs after setContentView because the map fragment lookup needs the inflated layout.
        handleSearchedShop(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one the
        // activity was created with.
        setIntent(intent);
        handleSearchedShop(intent);
    }

    private void handleSearchedShop(Intent intent)
    {
        int shopId = intent.getIntExtra(EXTRA_SEARCHED_SHOP_ID, -1);
        if (shopId != -1)
        {
            getMapFragment().receiveSearchedShop(shopId);
        }
    }

    private Fragment_Map getMapFragment()
    {
        return (Fragment_Map) getFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The int from resources is multiplied by a long, so the product is computed as a long;
        // 3600 seconds gives 3,600,000 ms.
        long waitMillis = getResources().getInteger(R.integer.auto_update_wait_seconds) * 1000L;
        // Uses a strict comparison, so an update starts only once more than waitMillis have
        // passed; false marks it as not user-started.
        if (System.currentTimeMillis() - DownloadService.getLastUpdateMoment(this) > waitMillis)
        {
            DownloadService.startUpdateService(this, false);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Uses the same application context as the registration and runs before super.onDestroy.
        mUpdateReceiver.unregister(getApplicationContext());
        super.onDestroy();
    }

    /**
     * The map fragment asks for location permissions through this activity, so the result is
     * handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getMapFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only user-started updates carry a toast text.
     */
    @Override
    public void refreshReceived(Intent intent)
    {
        String toast = intent.getStringExtra(DownloadService.EXTRA_BROADCAST_TOAST);
        if (toast != null)
        {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getAdViewID()
    {
        return R.id.main_ad;
    }

    @Override
    protected int[] getMenuItemsToHide()
    {
        // null keeps every menu item, search included.
        return null;
    }

    @Override
    protected int getTitleResourceId()
    {
        // 0 makes BaseActivity skip setTitle.
        return 0;
    }
}
