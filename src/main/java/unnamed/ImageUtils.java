package unnamed;

import android.content.Context;
import android.net.Uri;

public class ImageUtils {
    /**
     * Removes the MediaStore entry that was made for a picture, such as the one a cancelled
     * capture leaves empty.
     */
    public static void deleteImage(Context context, Uri uri) {
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
