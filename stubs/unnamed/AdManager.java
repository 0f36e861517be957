/*
 * Stand-in (stubs/) for the ad and app-list service, which can't be had here. It fetches nothing:
 * the app list it answers with is the one in the cached "splash_json" preference.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AdManager {

    public interface Callback {
        void onAppListLoaded(ArrayList<AppInfo> resultList, boolean isFbBanner);
    }

    /** Answers the activity, a Callback, with the cached app list (empty when none is cached). */
    public void loadAppList(Activity activity, boolean banner) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        try {
            apps = toAppList(new JSONObject(AppUtils.getString(activity, "splash_json")).getJSONArray("app_list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((Callback) activity).onAppListLoaded(apps, banner);
    }

    public void parseAppList(JSONArray array) {
        AppUtils.appList = toAppList(array);
    }

    private ArrayList<AppInfo> toAppList(JSONArray array) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setName(item.optString("name", null));
            app.setStoreUrl(item.optString("storeUrl", null));
            app.setImageUrl(item.optString("imageUrl", null));
            app.setDescription(item.optString("description", null));
            app.setLabel(item.optString("label", null));
            apps.add(app);
        }
        return apps;
    }
}
