/*
 * Calls loadAds on the SplashActivity given at construction for every broadcast it receives,
 * without looking at the intent's action or extras.
 */
package branonia.cutecatphoto.catphotoframe.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import branonia.cutecatphoto.catphotoframe.activity.SplashActivity;

/** Reloads the home screen's data whenever the connectivity changes. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SplashActivity activity;

    public NetworkChangeReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadAds();
    }
}
