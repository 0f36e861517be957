package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class FileBitmapLoader {
    /** The picture in the file at the uri's path, or null when it can't be read. */
    public static Bitmap loadBitmap(Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }
}
