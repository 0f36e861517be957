/*
 * Lists the apps from AppUtils.appList above a yes/no prompt. Both buttons finish the screen, and
 * only yes sets a result, so a caller that started it for a result gets RESULT_CANCELED after no
 * or back.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import branonia.cutecatphoto.catphotoframe.R;
import unnamed.AppListAdapter;
import unnamed.AppUtils;

/** Asks to confirm leaving the app, below the listed apps. Yes answers RESULT_OK. */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RecyclerView apps = findViewById(R.id.recycler_apps);
        apps.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed the shared static list as it stands when the screen is created.
        apps.setAdapter(new AppListAdapter(this, AppUtils.appList, true));
        findViewById(R.id.btn_exit_yes).setOnClickListener(this);
        findViewById(R.id.btn_exit_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit_yes) {
            setResult(RESULT_OK);
        }
        // Runs for both buttons. Without setResult the result stays RESULT_CANCELED, and that is
        // all that tells no apart from yes.
        finish();
    }
}
