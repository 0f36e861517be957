/*
 * Base activity for runtime permissions. Subclasses call requestPermissionsIfNeeded, or
 * requestStoragePermissions, and are called back through onPermissionsGranted or
 * onPermissionsDenied with the same request code. Permissions already granted are filtered out
 * first, and if none remain the grant callback runs at once without a system dialog. When the
 * system returns results and any of them is a denial, a long Snackbar appears whose SETTING action
 * opens this app's details page in system settings.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import branonia.cutecatphoto.catphotoframe.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * Builds and starts the intent for this app's details page in system settings; used as the
     * Snackbar action.
     */
    class OpenSettingsListener implements View.OnClickListener{
        final PermissionActivity activity;

        OpenSettingsListener(PermissionActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The "package:" URI selects whose details page opens; without it the settings action
            // has no app to show.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));

            // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS start settings in its own task, drop
            // it from the back stack once left, and keep it out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted; for example {0, -1} sums to -1.
        int sum=0;
        for (int i=0; i < grantResults.length; ++i) {
            sum += grantResults[i];
        }
        // An empty result array, which happens when the request is cancelled, fails the length
        // check and takes the denied branch.
        if(grantResults.length > 0 && sum==PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        }
        else{
            // onPermissionsDenied comes after the Snackbar steps inside the try, so if any of
            // those steps throws, the denied callback is skipped and only the stack trace is
            // printed.
            try {
                // The activity's root content view serves as the Snackbar's anchor.
                Snackbar snack = Snackbar.make(this.findViewById(android.R.id.content), getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG)
                        .setAction("SETTING", new OpenSettingsListener(this)).setActionTextColor(Color.RED);
                View view = snack.getView();
                TextView snackText = view.findViewById(R.id.snackbar_text);
                snackText.setTextColor(Color.CYAN);
                snack.show();
                onPermissionsDenied(requestCode);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclasses receive the request code passed to requestPermissionsIfNeeded, 200 for the
     * storage request.
     */
    public abstract void onPermissionsGranted(int requestCode);
    public abstract void onPermissionsDenied(int requestCode);

    public void requestPermissionsIfNeeded(String[] permissions, int requestCode) {

        permissions = filterDenied(permissions);

        if (permissions.length != 0) {
            // Same summing as in onRequestPermissionsResult. After filtering, each remaining entry
            // was reported as not granted, so two entries normally sum to -2 and the system dialog
            // is shown.
            int permitted = 0;
            for(String permission : permissions){
                permitted+=ContextCompat.checkSelfPermission(this, permission);
            }
            if (permitted!=PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
            else{
                // Reached only if the checks here report all granted, which means the state
                // changed between filterDenied and this loop.
                onPermissionsGranted(requestCode);
            }
        } else {
            // Every permission was already granted, so the caller proceeds without a dialog.
            onPermissionsGranted(requestCode);
        }

    }

    /**
     * Returns the permissions that are not granted, in their original order.
     */
    public String[] filterDenied(String[] permissions) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // Permission state belongs to the package, so the application context gives the same
            // answer as the activity.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public void requestStoragePermissions() {
        String[] permissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Storage write and read are requested together under code 200, which the callbacks
        // receive back.
        requestPermissionsIfNeeded(permissions, 200);
    }
}
