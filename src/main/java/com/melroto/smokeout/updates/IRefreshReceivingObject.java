/*
 * Callback contract for objects that are handed the intents caught by UpdateBroadcastReceiver.
 */
package com.melroto.smokeout.updates;

import android.content.Intent;

public interface IRefreshReceivingObject {
    void refreshReceived(Intent intent);
}
