package branonia.cutecatphoto.catphotoframe.utils;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The Application. Its static methods are where the app shows its ads; no ad service can be had
 * here, so they are a plain stand-in that shows none.
 */
public class MyApplication extends Application {

    /** An interstitial ad between two screens: none here. */
    public static void onNavigation() {
    }

    /** An interstitial ad when a picture picker opens: none here. */
    public static void onPickerOpened() {
    }

    /** A native ad in the given container: none is had here, so the container stays hidden. */
    public static void loadNativeAd(Activity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    /** An interstitial ad after a photo was added in the editor: none here. */
    public static void onPhotoAdded() {
    }

    /** An interstitial ad after a picture was saved: none here. */
    public static void onImageSaved() {
    }
}
