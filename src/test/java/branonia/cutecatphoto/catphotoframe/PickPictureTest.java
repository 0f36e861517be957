/*
 * Each test builds the home screen with or without the camera and storage permissions, clicks a
 * button and answers every activity it starts for a result by hand: first the picker, then the
 * crop screen, whose own result is relayed back. After a successful crop the home screen starts
 * EditActivity on request code 11 with the cropped file's URI in the FINAL_URI extra, which
 * assertEditorOnCentredSquare decodes and measures. Pictures.write supplies the source pictures,
 * and the centre checks expect red on their left and blue on their right.
 */
package branonia.cutecatphoto.catphotoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import branonia.cutecatphoto.catphotoframe.activity.SplashActivity;

/** Camera and gallery from the home screen: take or pick a picture, crop it 1:1, open the editor. */
@RunWith(RobolectricTestRunner.class)
public class PickPictureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts on a device that reports a camera; one test turns it off partway through.
     */
    @Before
    public void camera() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private SplashActivity home(boolean granted) {
        // Granted up front, the buttons skip the permission request and go straight to their
        // pickers; home(false) leaves them ungranted.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Clicks a home button and returns the picker it started for the given request. */
    private static IntentForResult click(SplashActivity home, int button, int request) {
        home.findViewById(button).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code tells the pickers apart: 0 for the camera, 1 for the gallery.
        assertEquals(request, started.requestCode);
        return started;
    }

    /** Answers the picker, runs the crop the home screen then starts, and hands its answer back. */
    private static IntentForResult pickAndCrop(SplashActivity home, Intent picker, Intent picked) {
        ShadowActivity shadow = shadowOf(home);
        // For the camera, picked is null, since the capture is read from the output URI instead.
        shadow.receiveResult(picker, Activity.RESULT_OK, picked);
        IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Builds the crop screen from the intent the home screen sent and passes its result code
        // and data back as the crop's answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The next activity started is the editor, or null when the crop failed.
        return shadow.getNextStartedActivityForResult();
    }

    /** The editor was opened on a square JPEG cut from the centre of a red-left, blue-right picture. */
    private static void assertEditorOnCentredSquare(IntentForResult editor, int side) {
        assertEquals(11, editor.requestCode);
        assertEquals(EditActivity.class.getName(), editor.intent.getComponent().getClassName());
        // FINAL_URI holds a URI string; only its path is decoded, as a file.
        Bitmap square = BitmapFactory.decodeFile(Uri.parse(editor.intent.getStringExtra("FINAL_URI")).getPath());
        // For a 300x200 source the square's side is 200, the shorter edge.
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        // A left- or right-aligned cut would put both points on one colour.
        assertEquals(Color.RED, nearest(square.getPixel(side / 2 - 10, side / 2)));
        // With side 200 cut from a 300-wide picture, the probes at x 90 and 110 fall on 140 and
        // 160 of the source when the cut is centred.
        assertEquals(Color.BLUE, nearest(square.getPixel(side / 2 + 10, side / 2)));
    }

    private static int nearest(int pixel) {
        // JPEG does not keep exact colours, so a pixel counts as red or blue by whichever of the
        // two channels is larger.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    @Test
    public void cameraCaptureIsCroppedSquareAndOpensEditor() throws Exception {
        SplashActivity home = home(true);
        IntentForResult capture = click(home, R.id.llCamera, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture is aimed at a new MediaStore image URI passed as EXTRA_OUTPUT.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        File photo = Pictures.write("capture.jpg", 300, 200);
        // Registering the file under that URI gives the home screen a picture to read there, so
        // the capture answer carries no data.
        shadowOf(app.getContentResolver()).registerInputStream(output, new FileInputStream(photo));

        assertEditorOnCentredSquare(pickAndCrop(home, capture.intent, null), 200);
    }

    @Test
    public void cancelledCaptureDeletesItsUriAndNoCameraSaysSo() {
        SplashActivity home = home(true);
        IntentForResult capture = click(home, R.id.llCamera, 0);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Cancelling the capture deletes the MediaStore entry made for it and starts no crop.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(output, shadowOf(app.getContentResolver()).getDeletedUris().get(0));
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Without the camera feature the button only toasts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        home.findViewById(R.id.llCamera).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals("Sorry! Your device doesn't support Camera.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickIsCroppedSquareAndOpensEditor() throws Exception {
        SplashActivity home = home(true);
        IntentForResult pick = click(home, R.id.llGallery, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = Pictures.write("picked.jpg", 300, 200);

        assertEditorOnCentredSquare(pickAndCrop(home, pick.intent, new Intent().setData(Uri.fromFile(photo))), 200);
    }

    @Test
    public void unreadablePictureShowsSomethingWentWrong() throws Exception {
        SplashActivity home = home(true);
        IntentForResult pick = click(home, R.id.llGallery, 1);
        // Plain text under a .jpg name, which the crop cannot decode.
        File notAPicture = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }

        // The crop fails, so no editor is started and the home screen shows its error toast.
        assertNull(pickAndCrop(home, pick.intent, new Intent().setData(Uri.fromFile(notAPicture))));
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionsTheButtonsAskForThem() {
        SplashActivity home = home(false);
        home.findViewById(R.id.llCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The camera asks on request code 100, the gallery on 200.
        assertEquals(100, request.requestCode);
        // The capture is written to external media, so the camera asks for storage too.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        home.findViewById(R.id.llGallery).performClick();
        request = shadowOf(home).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Only permission requests were started, no picker.
        for (IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            // Every queued entry must be a permission-request intent.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.intent.getAction());
        }
    }
}
