/*
 * Stand-in (stubs/) for the image-crop library, which can't be had here. start() opens
 * CropImageActivity for request 203; it has no crop frame to drag, so the guideline and
 * multi-touch options change nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.standlib.crop.CropImageActivity;
import com.standlib.crop.CropImageView;

public class ImageCropper {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private final Uri source;
    private boolean fixAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;

    private ImageCropper(Uri source) {
        this.source = source;
    }

    public static ImageCropper forUri(Uri source) {
        return new ImageCropper(source);
    }

    public ImageCropper setGuidelines(CropImageView.f guidelines) {
        return this;
    }

    public ImageCropper setMultiTouchEnabled(boolean enabled) {
        return this;
    }

    public ImageCropper setFixAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        return this;
    }

    public ImageCropper setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setData(source);
        if (fixAspectRatio) {
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
        }
        activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /** The crop's answer, or null when there is none. */
    public static CropResult getResult(Intent data) {
        return data == null ? null : new CropResult(data.getData());
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
