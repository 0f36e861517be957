/*
 * Serves as the app's home screen: it asks for storage and camera permissions, registers the app
 * once with a remote endpoint, and lets the user capture or pick a photo. A chosen image moves
 * through onActivityResult in stages: camera (code 0) or gallery (code 1), then a square crop,
 * then EditActivity (code 11). The permission-gated buttons share request codes 100 and 200 across
 * requestMissingPermissions, onRequestPermissionsResult and runPermissionAction. Ad data comes
 * either from AdManager, delivered back through onAppListLoaded, or from cached "splash_json"
 * preferences, and is kept in static AppUtils fields.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.u.securekeys.SecureEnvironment;

import branonia.cutecatphoto.catphotoframe.R;
import branonia.cutecatphoto.catphotoframe.reciever.NetworkChangeReceiver;
import branonia.cutecatphoto.catphotoframe.utils.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import unnamed.AdManager;
import unnamed.AppInfo;
import unnamed.AppUtils;
import unnamed.ImageUtils;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AdManager.Callback {


    /**
     * Created in initViews and used by loadAds and loadSplashData, so initViews must run before
     * either of them.
     */
    private AdManager adManager;


    private ImageView cameraButton, galleryButton, creationButton, moreAppButton;

    private LinearLayout adContainer, rateUsLayout, shareLayout, privacyPolicyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is inflated into a window that already has no
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);


        // Runtime permissions exist only from API 23; on older releases the install-time grants
        // already apply.
        if (Build.VERSION.SDK_INT >= 23) {
            requestRequiredPermissions();
        }
        initViews();

        // The flag is set only after the server reports success, so a failed or unanswered request
        // is retried on the next launch.
        if (!AppUtils.getBoolean(SplashActivity.this, "isToken")) {
            requestToken();
        }

    }

    // Posts the app id and package name; a successful "status" is remembered in the "isToken" flag.
    private void requestToken() {
        try {
            // The endpoint URL is looked up by key at call time, and the form body comes from
            // getParams below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, SecureEnvironment.getString("api_gcm"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    {
                        try {
                            // Null or empty replies are ignored; malformed JSON or a missing
                            // "status" throws, is caught below, and leaves the flag unset.
                            if (response != null && !response.equals("")) {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    AppUtils.putBoolean(SplashActivity.this, "isToken", true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, so "isToken" stays false and the next onCreate sends
                    // the request again.
                    Log.e("error", " " + error.getMessage());

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", SecureEnvironment.getString("app_id"));
                    // The device_token field carries the package name.
                    params.put("device_token", SplashActivity.this.getPackageName());
                    return params;
                }
            };

            // Builds a new request queue for this single request.
            Volley.newRequestQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for all three permissions in one system dialog under request code 111, whose answer is
     * handled in the first branch of onRequestPermissionsResult.
     */
    private void requestRequiredPermissions() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 23) {
            // Each call adds the permission to permissionsNeeded when it is not granted;
            // permissionsList gets a readable label only when the helper returns false.
            if (!collectMissingPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsList.add("Write Storage");
            if (!collectMissingPermission(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsList.add("Read Storage");
            if (!collectMissingPermission(permissionsNeeded, Manifest.permission.CAMERA))
                permissionsList.add("Camera");

            // With all three already granted, no dialog is shown.
            if (permissionsNeeded.size() > 0) {
                requestPermissions(permissionsNeeded.toArray(new
                        String[permissionsNeeded.size()]), 111);
                return;
            }

        }
    }

    /**
     * Returns false only when the permission is not granted and no rationale should be shown (for
     * example before the first request or after the user chose not to be asked again); a granted
     * permission, or any release below API 23, returns true.
     */
    private boolean collectMissingPermission(List<String> permissions, String requestedPermission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(requestedPermission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requestedPermission);
                if (!shouldShowRequestPermissionRationale(requestedPermission)) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 111) {
            // Every permission starts as granted, so permissions missing from this result, such as
            // ones granted earlier and not requested, count as granted.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            // For example, if only CAMERA was requested and then denied, the map ends as CAMERA
            // denied with both storage entries still granted.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            }
        } else {
            // Codes 100 and 200 come from requestMissingPermissions.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Permissions are checked again against their current state instead of reading
            // grantResults; an empty result, as from a dismissed dialog, runs nothing.
            if (grantResults.length > 0 && filterDeniedPermissions(permissions).length == 0) {
                runPermissionAction(requestCode);
            }
            return;
        }

    }


    /**
     * Every clickable view sends its clicks to onClick, which tells them apart by view id.
     */
    private void initViews() {

        adManager = new AdManager();
        adContainer = findViewById(R.id.nativeAdContainer);
        cameraButton = findViewById(R.id.llCamera);
        cameraButton.setOnClickListener(this);

        galleryButton = findViewById(R.id.llGallery);
        galleryButton.setOnClickListener(this);


        creationButton = findViewById(R.id.llCreation);
        creationButton.setOnClickListener(this);


        rateUsLayout = findViewById(R.id.llRateUs);
        rateUsLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.llShareApp);
        shareLayout.setOnClickListener(this);

        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);
        privacyPolicyLayout.setOnClickListener(this);


        moreAppButton = findViewById(R.id.more_app);
        moreAppButton.setOnClickListener(this);


    }

    /**
     * Registered in onResume and unregistered in onPause, so each registration is matched by
     * exactly one unregistration; a fresh receiver is made on every resume.
     */
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }


    /**
     * Online, it requests the main list (false) and, when AppUtils.appList is still empty at that
     * moment, the extra list (true) as well; offline, it hides the ad area and falls back to the
     * cached JSON.
     */
    public void loadAds() {


        if (AppUtils.isNetworkAvailable(this)) {
            showAd(false);
            if (AppUtils.appList.size() <= 0) {
                showAd(true);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            loadSplashData();
        }
    }

    /**
     * Passes the flag to AdManager.loadAppList along with this activity, which implements
     * AdManager.Callback.
     */
    private void showAd(boolean banner) {
        adManager.loadAppList(SplashActivity.this, banner);
    }


    /**
     * Expects cached JSON shaped like {"app_data": {...}, "app_list": [...]}, with field names
     * resolved through SecureEnvironment; any missing key throws JSONException and skips every
     * step after it.
     */
    private void loadSplashData() {
        String data = AppUtils.getString(this, "splash_json");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                JSONObject dataObj = jsonObj.getJSONObject("app_data");
                // getJSONObject throws instead of returning null, so a missing "app_data" goes
                // straight to the catch.
                if (dataObj != null) {
                    AppUtils.privacyUrl = dataObj.getString(SecureEnvironment.getString("privacy"));
                    AppUtils.accountUrl = dataObj.getString(SecureEnvironment.getString("account"));
                    // Approval is set only when the value is exactly "1"; "0", an empty string or
                    // any other value clears it.
                    if (dataObj.getString(SecureEnvironment.getString("approve")) != null && !dataObj.getString(SecureEnvironment.getString("approve")).equals("") && dataObj.getString(SecureEnvironment.getString("approve")).equals("1")) {

                        AppUtils.isApproved = true;
                    } else {
                        AppUtils.isApproved = false;
                    }

                    // Each ad unit id is stored in preferences under the same resolved key as its
                    // JSON field.
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("fb_banner"), dataObj.getString(SecureEnvironment.getString("fb_banner")));
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("fb_inter"), dataObj.getString(SecureEnvironment.getString("fb_inter")));
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("fb_native"), dataObj.getString(SecureEnvironment.getString("fb_native")));
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("admob_inter"), dataObj.getString(SecureEnvironment.getString("admob_inter")));
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("admob_native"), dataObj.getString(SecureEnvironment.getString("admob_native")));
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("admob_banner"), dataObj.getString(SecureEnvironment.getString("admob_banner")));
                    AppUtils.putString(SplashActivity.this, SecureEnvironment.getString("admob_video"), dataObj.getString(SecureEnvironment.getString("admob_video")));


                }
                // "app_list" is required; if it is absent, the app_data values above are already
                // applied but no list is parsed.
                JSONArray jsonArray = jsonObj.getJSONArray("app_list");

                // An empty array leaves AdManager's current list as it is.
                if (jsonArray.length() != 0) {

                    adManager.parseAppList(jsonArray);

                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llCamera:
                // The camera also needs write storage because createImageUri inserts into external
                // media storage; code 100 makes runPermissionAction call openCamera.
                requestMissingPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
                break;
            case R.id.llGallery:
                // Code 200 makes runPermissionAction call openGallery.
                requestMissingPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        200);

                break;

            case R.id.llCreation:
                // My Creations opens directly, with no permission check.
                startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
                MyApplication.onNavigation();
                break;

            case R.id.llRateUs:
                rateApp();
                break;
            case R.id.llShareApp:
                shareApp();
                break;

            case R.id.llPrivacyPolicy:
                openPrivacyPolicy();
                break;

            case R.id.more_app:
                openMoreApps();
                break;
        }
    }


    /**
     * Runs the action at once when nothing is denied; otherwise it asks only for the denied
     * permissions, using requestFrom as the request code so onRequestPermissionsResult can resume
     * the same action.
     */
    public void requestMissingPermissions(String[] permissions, final int requestFrom) {
        String[] deniedPermissions = filterDeniedPermissions(permissions);
        if (deniedPermissions.length == 0) {
            runPermissionAction(requestFrom);
            return;
        }
        // The check results are summed; a denied permission is -1 and a granted one is 0, so two
        // denied permissions give -2 and any denial makes the sum non-zero.
        int result = 0;
        for (String perm : deniedPermissions) {
            result += ContextCompat.checkSelfPermission(this, perm);
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, deniedPermissions, requestFrom);
            return;
        }
        // Reached only if the permissions became granted between the filter and this second check.
        runPermissionAction(requestFrom);
    }

    public void runPermissionAction(int requestFrom) {
        // Codes other than 100 and 200 do nothing.
        switch (requestFrom) {
            case 100:
                openCamera();
                break;
            case 200:
                openGallery();
                break;
        }
    }

    /**
     * Set just before the camera starts and read in onActivityResult for code 0, either to crop
     * the photo or to delete the empty entry.
     */
    private Uri cameraImageUri;

    private void openCamera() {
        try {
            if (hasCamera()) {
                // An empty media entry is created first so the camera writes its full-size image
                // there rather than returning a thumbnail.
                cameraImageUri = createImageUri();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Request code 0 routes the result to the camera branch of onActivityResult.
                startActivityForResult(intent, 0);
                MyApplication.onPickerOpened();
            } else {
                Toast.makeText(this, "Sorry! Your device doesn't support Camera.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasCamera() {
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    /**
     * Inserting only a title and description yields a new content URI for the camera to fill.
     */
    private Uri createImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        return getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void openGallery() {
        try {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            // Request code 1 routes the result to the gallery branch, which reads the chosen URI
            // from data.getData().
            startActivityForResult(pickPhoto, 1);
            MyApplication.onPickerOpened();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the ungranted permissions in their input order; an empty array means all are
     * granted.
     */
    public String[] filterDeniedPermissions(String[] permissions) {
        List<String> requestList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permissions[i]);
            }
        }
        return requestList.toArray(new String[requestList.size()]);
    }

    public void openPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }


    public void rateApp() {
        // Builds the store details link from this app's package name; with no app able to open it,
        // the toast is shown.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


    private void openMoreApps() {
        try {
            // accountUrl is filled by loadSplashData; any exception from parsing or launching
            // shows the same toast.
            Uri uri = Uri.parse(AppUtils.accountUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }


    }

    private void shareApp() {

        // The launcher icon is written as a PNG into the external cache and overwrites the
        // previous share file each time.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final File file = new File(getExternalCacheDir() + "/image.png");
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        // The text extra carries the store link, and the stream extra carries the icon image.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        Uri photoURI;

        // From API 23 the file is shared as a content URI through FileProvider; older releases
        // pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            photoURI = FileProvider.getUriForFile(this,
                    "branonia.cutecatphoto.catphotoframe.provider",
                    file);
        } else {
            photoURI = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    @Override
    public void onAppListLoaded(ArrayList<AppInfo> resultList, boolean isFbBanner) {
        // The flag picks which static list to fill; a null result becomes an empty list, so later
        // size checks such as the one in loadAds never see null.
        if (isFbBanner) {
            if (resultList != null) {
                AppUtils.extraAppList = resultList;
            } else {
                AppUtils.extraAppList = new ArrayList<>();
            }

        } else {
            if (resultList != null) {
                AppUtils.appList = resultList;
            } else {
                AppUtils.appList = new ArrayList<>();
            }

            // The native ad is loaded only after the main list arrives, not the extra list.
            MyApplication.loadNativeAd(this, adContainer);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1010 comes from ExitActivity; RESULT_OK closes this screen, and any other result
        // keeps it open.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            finish();
        }

        // Code 11 marks a return from EditActivity.
        if (requestCode == 11) {
            MyApplication.onNavigation();
        }

        // If the camera is cancelled, the placeholder entry made by createImageUri is deleted so
        // no empty image is left behind.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                try {
                    cropImage(cameraImageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ImageUtils.deleteImage(getApplicationContext(), cameraImageUri);
            }
        }
        // A picked gallery image goes to the same crop step as a camera photo.
        if (resultCode == RESULT_OK && requestCode == 1) {
            try {
                cropImage(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A successful crop opens the editor with the cropped URI; a crop error shows a toast, and
        // a cancel does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    openEditor(resultUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Something Went Wrong",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back opens ExitActivity instead of closing; onActivityResult finishes this screen only
        // if it returns RESULT_OK.
        Intent intent = new Intent(this, ExitActivity.class);
        startActivityForResult(intent, 1010);
        MyApplication.onNavigation();

    }

    private void cropImage(Uri uri) {

        // Forces a fixed 1:1 square crop with guidelines shown and multi-touch off; the result
        // comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(false).setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .start(this);

        MyApplication.onNavigation();

    }


    private void openEditor(Uri uri) {
        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        // The editor gets the URI as a string in "FINAL_URI", and request code 11 marks its
        // return.
        intent.putExtra("FINAL_URI", uri.toString());
        startActivityForResult(intent, 11);
    }
}
