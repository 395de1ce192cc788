/*
 * Runs a shop-list update on a background worker thread and reports the outcome by broadcast.
 * startUpdateService first scans the running services and does nothing if this one is already
 * running; otherwise it queues an intent that records whether the user asked for the update.
 * onHandleIntent calls startShopListUpdater, which checks connectivity and compares a downloaded
 * remote timestamp with the stored one. Only when the two differ does it download the full list,
 * decode it, parse it, install it in ShopListSingleton and save the encoded text. The returned
 * UpdateResult decides whether the update moment is stored and which toast text goes into the
 * completion broadcast.
 */
package com.melroto.smokeout.updates;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melroto.smokeout.R;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.ShopSystem;
import com.melroto.smokeout.utils.Analytics;
import com.melroto.smokeout.utils.Logger;
import com.melroto.smokeout.utils.Utils;
import com.melroto.smokeout.utils.communication.Network;
import com.melroto.smokeout.utils.communication.UrlBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DownloadService extends IntentService {
    /**
     * Preference key for the wall-clock millis of the last successful check, written only when the
     * result allows storing the moment.
     */
    private static final String PREF_UPDATER_LASTRUN = "pref_updater_lastrun";
    /**
     * Must equal the fully qualified class name, because isDownloadServiceRunning matches running
     * services by class name; moving or renaming the class without changing this disables the
     * duplicate-start guard.
     */
    private static final String SERVICE_NAME = "com.melroto.smokeout.updates.DownloadService";
    public static final String BROADCAST_UPDATE_ACTION_COMPLETED = "com.melroto.smokeout.UPDATE_COMPLETED";
    private static final String EXTRA_USER_INITIATED = "extra_user_initiated";
    public static final String EXTRA_BROADCAST_TOAST = "extra_broadcast_toast";
    public static final String EXTRA_BROADCAST_SHOPLIST_UPDATE_CHANGED = "extra_shoplist_changed";

    /**
     * Outcome of one update attempt. The second flag decides whether onHandleIntent stores the
     * update moment, and the third picks the up-to-date or failed toast. Both failure outcomes
     * leave the stored moment untouched, so getLastUpdateMoment keeps reporting the last
     * successful check.
     */
    private enum UpdateResult {
        NO_NETWORK(false, false, false),
        NETWORK_ERROR(false, false, false),
        REMOTE_EQUAL_TO_LOCAL(false, true, true),
        UPDATE_COMPLETE(true, true, true)
        ;

        private final boolean mShouldUpdate;
        private final boolean mShouldStoreMoment;
        private final boolean mShopsAreUptodate;

        UpdateResult(final boolean shouldUpdate, final boolean shouldStoreMoment, final boolean shopsAreUptodate) {
            mShouldUpdate = shouldUpdate;
            mShouldStoreMoment = shouldStoreMoment;
            mShopsAreUptodate = shopsAreUptodate;
        }

        boolean getShouldUpdate() {
            return mShouldUpdate;
        }
        boolean getShouldStoreMoment() {
            return mShouldStoreMoment;
        }
        boolean getShopsAreUptodate() {
            return mShopsAreUptodate;
        }

    }

    /**
     * The name is given to the IntentService worker thread that runs onHandleIntent.
     */
    public DownloadService() {
        super("Smokeoutupdateservice");
    }

    public static long getLastUpdateMoment(Context context) {
        return Utils.getLongPreference(context, PREF_UPDATER_LASTRUN);
    }

    private static void setLastUpdateMoment(Context context, long moment) {
        Utils.putLongPreference(context, PREF_UPDATER_LASTRUN, moment);
    }

    /**
     * Passing Integer.MAX_VALUE as the limit keeps the list from being cut short, and only the
     * class name is compared.
     */
    public static boolean isDownloadServiceRunning(final Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SERVICE_NAME.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A request made while a run is in progress is dropped, not queued, so it gets no broadcast of
     * its own; the running update's broadcast carries that run's userInitiated flag.
     */
    public static void startUpdateService(final Context context, final boolean userInitiated) {
        if (isDownloadServiceRunning(context)) {
            Logger.i("Service already running, not starting new update");
            return;
        }
        Intent activityIntent = new Intent(context, DownloadService.class);
        activityIntent.putExtra(EXTRA_USER_INITIATED, userInitiated);
        context.startService(activityIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an intent there is no user-initiated flag to read, so nothing is updated and no
        // broadcast is sent.
        if (intent == null) {
            return;
        }
        UpdateResult result = startShopListUpdater();
        Logger.w("Shops update result ? : "+result);
        // True only for REMOTE_EQUAL_TO_LOCAL and UPDATE_COMPLETE, so the moment records a check
        // that reached the server and ended up current.
        if (result.getShouldStoreMoment()) {
            Logger.i("Storing updatemoment");
            setLastUpdateMoment(this, System.currentTimeMillis());
        }
        Intent outputIntent = new Intent();
        outputIntent.setAction(BROADCAST_UPDATE_ACTION_COMPLETED);

        // Intents without the extra count as background runs, and their broadcast carries no toast
        // text.
        boolean userInitiated = intent.getBooleanExtra(EXTRA_USER_INITIATED, false);
        if (userInitiated) {
            String broadcastMessage;
            // NO_NETWORK gives the offline text, NETWORK_ERROR gives the failed text, and the
            // other two results give the up-to-date text.
            if (result == UpdateResult.NO_NETWORK) {
                broadcastMessage = getString(R.string.updater_toast_offline);
            } else {
                broadcastMessage = getString(result.getShopsAreUptodate() ? R.string.updater_toast_shoplist_uptodate : R.string.updater_toast_shoplist_failed);
            }
            outputIntent.putExtra(EXTRA_BROADCAST_TOAST, broadcastMessage);
        }
        // Sent for every outcome; listeners must tolerate a missing toast extra.
        sendBroadcast(outputIntent);
        Logger.i("Sent broadcast done with updating");

    }


    /**
     * Runs on the worker thread and blocks on each download; it returns at the first failing step,
     * so later steps never run with partial data.
     */
    UpdateResult startShopListUpdater() {
        if (!Network.isDeviceOnline(this)) {
            return UpdateResult.NO_NETWORK;
        }
        // 1. We need a timestamp of the listings:
        Network myNet = new Network();

        String url = UrlBuilder.getShopListTimestampUrl();
        String remoteTimestamp = myNet.downloadTextFile(url);
        Logger.i("remote timestamp: "+remoteTimestamp);
        // A null or empty timestamp stops the run before local preferences are read, so nothing
        // local changes.
        if (TextUtils.isEmpty(remoteTimestamp)) {
            Logger.e("Kon niet timestamp ophalen van server! Update afgebroken");
            return UpdateResult.NETWORK_ERROR;
        }
        // check localtimestamp
        String localTimestamp = Utils.getStringPreference(this, ShopSystem.PREF_SHOPLIST_TIMESTAMP);
        Logger.i("timestamp from prefs: "+localTimestamp);


        // 2. Compare local timestamp with remote timestamp
        Logger.i("Checking timestamp: "+remoteTimestamp+" vs local "+localTimestamp);
        // Plain string equality. Any difference, including an older remote value or a local value
        // that was never stored, leads to a full download.
        if (remoteTimestamp.equals(localTimestamp)) {
            Logger.i("Remote timestamp == localtimestamp, update afgebroken");
            return UpdateResult.REMOTE_EQUAL_TO_LOCAL;
        }

        // 3. We got a new timestamp, so there must be a newer shoplisting
        url = UrlBuilder.getShopListURL();

        Logger.i("Doorgaan dus, fetch full list from "+url);
        String obfuscatedData = myNet.downloadTextFile(url);
        // Only a null body stops the run here; an empty body goes on and is caught by the
        // emptiness check after decoding.
        if (obfuscatedData == null) {
            Logger.e("Error fetching full list, aborting");
            return UpdateResult.NETWORK_ERROR;
        }
        Logger.i("Shoplist is opgehaald");
        String jsonData;
        try {
            jsonData = Utils.unobfuscate(obfuscatedData);
            if (TextUtils.isEmpty(jsonData)) {
                Analytics.cannotReadOnlineDB(this);
                return UpdateResult.NETWORK_ERROR;
            }
            Gson myGson = new Gson();
            ShopSystem newSystem = myGson.fromJson(jsonData, ShopSystem.class);
            // Any mismatch, higher or lower, is rejected and reported with a label of the form
            // remote_vs_expected.
            if (newSystem.mFormat != ShopSystem.EXPECTED_FORMAT) {
                Logger.w("Downloaded format is "+newSystem.mFormat+" maar expected format is " + ShopSystem.EXPECTED_FORMAT);
                Analytics.onlineVersionTooNew(this, newSystem.mFormat + "_vs_" + ShopSystem.EXPECTED_FORMAT);
                return UpdateResult.NETWORK_ERROR;
            }
            // Post-processing happens before installation, so ShopListSingleton never holds an
            // unprocessed system.
            newSystem.postProcess(this);

            ShopListSingleton.setShopListSystem(newSystem);
            // Stores the still-encoded download together with the timestamp read from the parsed
            // list, not the one from the separate timestamp file.
            ShopSystem.saveShopSystem(this, obfuscatedData, newSystem.mTimestamp);

            // tell others the data has been updated
            Intent mapIntent = new Intent();
            // The value is used as the action, so receivers must register with this constant; it
            // is sent before the completion broadcast from onHandleIntent.
            mapIntent.setAction(EXTRA_BROADCAST_SHOPLIST_UPDATE_CHANGED);
            sendBroadcast(mapIntent);

        } catch (JsonSyntaxException e) {
            Logger.e("JSON kon niet ontcijferd worden");
            Analytics.cannotReadOnlineDB(this);
            return UpdateResult.NETWORK_ERROR;
        }
        return UpdateResult.UPDATE_COMPLETE;
    }

}
