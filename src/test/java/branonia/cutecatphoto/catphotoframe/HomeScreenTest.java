/*
 * Runs the home screen, SplashActivity, under Robolectric and checks its buttons, the permission
 * request it makes on start, the one-time token request, loading of app data on connectivity
 * broadcasts, the links it opens and the exit flow through ExitActivity. SplashActivity shares its
 * data with the tests through static fields and helpers of AppUtils, so setUp empties those fields
 * and each test then sets the values it needs before building the activity. Started intents are
 * read back from the Robolectric shadow instead of being run, except where a test builds the
 * target activity itself from that intent.
 */
package branonia.cutecatphoto.catphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.u.securekeys.SecureEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import branonia.cutecatphoto.catphotoframe.activity.ExitActivity;
import branonia.cutecatphoto.catphotoframe.activity.PrivacyPolicyActivity;
import branonia.cutecatphoto.catphotoframe.activity.SplashActivity;
import unnamed.AppListAdapter;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;

    @Before
    public void setUp() {
        // These statics are not tied to any one activity, so they are reset before every test to
        // keep one test's app list and URLs out of the next.
        app = RuntimeEnvironment.getApplication();
        AppUtils.appList = new ArrayList<>();
        AppUtils.extraAppList = new ArrayList<>();
        AppUtils.privacyUrl = "";
        AppUtils.accountUrl = "";
        AppUtils.isApproved = false;
    }

    /**
     * setup() takes the activity through create, start and resume, so its start-up work has run by
     * the time it is returned.
     */
    private SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static JSONObject app(String name) throws Exception {
        return new JSONObject().put("name", name).put("storeUrl", "market://details?id=" + name);
    }

    @Test
    public void startShowsButtonsAsksPermissionsAndSendsTokenRequestOnce() throws Exception {
        SplashActivity home = home();
        for (int id : new int[]{R.id.llCamera, R.id.llGallery, R.id.llCreation, R.id.llRateUs,
                R.id.llShareApp, R.id.llPrivacyPolicy, R.id.more_app}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // On start the home screen requests permissions on request code 111.
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);
        // The request goes out through Volley; its hidden URL can't be reached, so it ends in the
        // error listener.
        Pictures.idleUntil(() -> !ShadowLog.getLogsForTag("error").isEmpty());
        // Exactly one error logged means exactly one token request went out.
        assertEquals(1, ShadowLog.getLogsForTag("error").size());

        ShadowLog.clear();
        // With isToken stored as true, a second home screen must not send the request again.
        AppUtils.putBoolean(app, "isToken", true);
        home();
        // The sleep gives a background request time to fail before the looper is idled and the log
        // read, so an empty log means none was sent.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("error").isEmpty());
    }

    @Test
    public void connectivityBroadcastLoadsHomeData() throws Exception {
        // The keys come from SecureEnvironment, so the JSON uses the same names the app looks up.
        JSONObject data = new JSONObject()
                .put(SecureEnvironment.getString("privacy"), "https://example.org/privacy")
                .put(SecureEnvironment.getString("account"), "https://example.org/apps")
                .put(SecureEnvironment.getString("approve"), "1");
        // Each ad id is stored as its own key name plus -id, so admob_video ends up as
        // admob_video-id.
        for (String ad : new String[]{"fb_banner", "fb_inter", "fb_native", "admob_inter", "admob_native", "admob_banner", "admob_video"}) {
            data.put(SecureEnvironment.getString(ad), ad + "-id");
        }
        // The splash data is cached as one JSON string under splash_json, holding app_data and a
        // two-entry app_list.
        AppUtils.putString(app, "splash_json", new JSONObject().put("app_data", data)
                .put("app_list", new JSONArray().put(app("one")).put(app("two"))).toString());
        SplashActivity home = home();

        // Online: the app list comes through AdManager.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppUtils.appList.size());
        assertEquals("two", AppUtils.appList.get(1).getName());
        // The online path leaves privacyUrl untouched, so app_data is not parsed there.
        assertEquals("", AppUtils.privacyUrl);

        // Offline: the cached splash data is parsed.
        AppUtils.appList = new ArrayList<>();
        // A null active network makes the device look offline to the next broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the native ad container is hidden and app_data and app_list are read from the
        // cached string, with the ad ids stored back through AppUtils.
        assertEquals(View.GONE, home.findViewById(R.id.nativeAdContainer).getVisibility());
        assertEquals("https://example.org/privacy", AppUtils.privacyUrl);
        assertEquals("https://example.org/apps", AppUtils.accountUrl);
        assertTrue(AppUtils.isApproved);
        assertEquals("admob_video-id", AppUtils.getString(app, SecureEnvironment.getString("admob_video")));
        assertEquals("market://details?id=one", AppUtils.appList.get(0).getStoreUrl());
    }

    @Test
    public void linksStartTheirIntentsOrToast() {
        // Set before building the home screen so the privacy and more-apps links have somewhere to
        // go.
        AppUtils.privacyUrl = "https://example.org/privacy";
        AppUtils.accountUrl = "https://example.org/apps";
        SplashActivity home = home();

        home.findViewById(R.id.llRateUs).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens the Play Store web page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());

        home.findViewById(R.id.llShareApp).performClick();
        // Sharing starts a chooser; the real share intent is in its EXTRA_INTENT and carries
        // image.png from the external cache through the provider with this authority.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("branonia.cutecatphoto.catphotoframe.provider", stream.getAuthority());
        assertTrue(new File(app.getExternalCacheDir(), "image.png").length() > 0);

        home.findViewById(R.id.llPrivacyPolicy).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        // The privacy intent builds PrivacyPolicyActivity, whose WebView, the first child of its
        // content view, must load the privacy URL.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/privacy", shadowOf(page).getLastLoadedUrl());

        home.findViewById(R.id.more_app).performClick();
        assertEquals("https://example.org/apps", shadowOf(home).getNextStartedActivity().getDataString());

        // From here startActivity fails for intents no installed activity can handle, so both
        // store links fall back to the toast.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.llRateUs).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // Cleared so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        home.findViewById(R.id.more_app).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // The share picture can't be written: a toast, and nothing is shared.
        File image = new File(app.getExternalCacheDir(), "image.png");
        // Replacing the file with a directory of the same name makes writing the share picture
        // fail.
        image.delete();
        image.mkdir();
        // Drops intents queued by earlier clicks, so the null check below sees only what the share
        // click started.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llShareApp).performClick();
        assertEquals(app.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backAsksToExitAndYesFinishesHome() {
        // One app in the list gives the exit screen a row to show.
        AppUtils.appList.add(new unnamed.AppInfo());
        AppUtils.appList.get(0).setName("Other app");
        AppUtils.appList.get(0).setStoreUrl("market://details?id=other");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity home = controller.get();

        // Back does not finish the home screen; it starts ExitActivity for a result.
        home.onBackPressed();
        Intent exitIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        // visible() attaches the window so the RecyclerView lays out and child 0 exists.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().visible().get();
        RecyclerView apps = exit.findViewById(R.id.recycler_apps);
        View row = apps.getChildAt(0);
        assertEquals("Other app", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.llAppItem).performClick();
        // Tapping a row opens that app's store URL.
        assertEquals("market://details?id=other", shadowOf(exit).getNextStartedActivity().getDataString());
        // Given back the list it was made with, the adapter still lists it.
        ((AppListAdapter) apps.getAdapter()).setApps(AppUtils.appList);
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals(1, AppUtils.appList.size());

        exit.findViewById(R.id.btn_exit_no).performClick();
        // No finishes the exit screen with RESULT_CANCELED, and on that result the home screen
        // stays open.
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());

        // A second exit screen from the same intent; Yes returns RESULT_OK, which finishes the
        // home screen.
        ExitActivity again = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        again.findViewById(R.id.btn_exit_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }
}
