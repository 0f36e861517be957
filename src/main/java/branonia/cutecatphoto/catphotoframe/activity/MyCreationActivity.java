/*
 * Reads the .jpg files in the app-named folder on external storage into imagePaths and hands that
 * same list to CreationsAdapter, which calls back with a row position for each action. Each action
 * turns the position into a FileProvider content uri for that file. It then starts a viewer, a
 * chooser or one named app, granting read access to the uri. Delete removes the path from the list
 * the adapter shows, so row positions and list indexes stay in step.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import branonia.cutecatphoto.catphotoframe.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.CreationsAdapter;

/** Lists the pictures that the editor saved, newest first, to open, share, send or delete. */
public class MyCreationActivity extends AppCompatActivity implements CreationsAdapter.CreationActionListener {
    /**
     * Absolute paths in display order. The adapter shares this list by reference, so changes here
     * show after a notify.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    CreationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        // listFiles returns null when the folder is missing or can't be read, and the list then
        // stays empty.
        File[] files = dir.listFiles();
        if (files != null) {
            // File compares by path, so the reversed order puts names that sort later first; for
            // example b.jpg comes before a.jpg.
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // The sort runs before this filter, so skipping other files keeps the order. The
                // check is case-sensitive, so a name ending in .JPG is left out.
                if (file.getName().endsWith(".jpg")) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        RecyclerView list = findViewById(R.id.recycler_creation);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CreationsAdapter(this, this, imagePaths);
        list.setAdapter(adapter);
    }

    private Uri uriOf(int position) {
        // The authority must match the app's declared provider, and the file must sit under one of
        // its configured roots; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, "branonia.cutecatphoto.catphotoframe.provider",
                new File(imagePaths.get(position)));
    }

    private Intent sendIntent(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(position));
        // Lets the receiving app read the content uri without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private void sendTo(int position, String packageName, String appName) {
        Intent intent = sendIntent(position);
        // Limiting the intent to one package makes startActivity throw ActivityNotFoundException
        // when that app is absent, and the catch turns this into a toast naming appName.
        intent.setPackage(packageName);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, appName + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(position), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onShare(int position) {
        // Wrapping the intent in a chooser makes the user pick the target app each time.
        startActivity(Intent.createChooser(sendIntent(position), "Share Image using"));
    }

    @Override
    public void onDelete(int position) {
        // remove returns the removed path, so the list entry and its file go together. The boolean
        // from delete is ignored.
        new File(imagePaths.remove(position)).delete();
        // Rebinds every row, so the rows after the removed one report their new, lower positions.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWhatsapp(int position) {
        sendTo(position, "com.whatsapp", "WhatsApp");
    }

    @Override
    public void onFacebook(int position) {
        sendTo(position, "com.facebook.katana", "Facebook");
    }
}
