/*
 * Adapts a dynamically registered BroadcastReceiver to an IRefreshReceivingObject. register
 * filters on a single action string, every matching intent is passed unchanged to refreshReceived,
 * and unregister detaches the receiver from the given context.
 */
package com.melroto.smokeout.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
    private final IRefreshReceivingObject mObject;

    public UpdateBroadcastReceiver(final IRefreshReceivingObject refreshableClass) {
        mObject = refreshableClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mObject.refreshReceived(intent);
    }

    public void register(final Context context, final String registerString) {
        context.registerReceiver(this, new IntentFilter(registerString));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * calling this twice or before register has no effect.
     */
    public void unregister(final Context context) {
        try {
            context.unregisterReceiver(this);
        }
        catch (IllegalArgumentException ignored) {}
    }
}
