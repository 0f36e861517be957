/*
 * Shows the file at the static EditActivity.savedImagePath full screen, so that path must be set
 * before this screen starts.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/** Shows the picture that the editor has just saved. */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(EditActivity.savedImagePath));
        setContentView(imageView);
    }
}
