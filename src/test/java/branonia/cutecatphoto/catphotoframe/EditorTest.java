/*
 * Drives the photo editor under Robolectric the way a user would, and checks what ends up on
 * screen, in the shared shape list and on disk. Each test opens the editor through openEditor on a
 * freshly written 200x200 picture, then clicks its menu buttons and list rows. clickRow and
 * addPhoto wrap the steps that need the main looper idled or an activity result handed back by
 * hand. Pictures are compared with near and hasPixel, which allow for the colour drift of JPEG
 * encoding instead of demanding exact values. EffectsTest reuses the static helpers.
 */
package branonia.cutecatphoto.catphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import branonia.cutecatphoto.catphotoframe.activity.SaveActivity;
import unnamed.StandImageProvider;
import unnamed.StickerView;
import unnamed.ShapeStore;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Granting these lets the add button start the gallery pick instead of a permission request,
     * and the denial test hands the same pair back as the answer to that request.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Writes a 200x200 photo.jpg and opens a new editor on it, so each test starts from the same
     * picture; the tests expect its top-left corner red and its bottom-right corner blue.
     */
    static EditActivity openEditor() throws Exception {
        return Pictures.openEditor(Pictures.write("photo.jpg", 200, 200)).get();
    }

    /**
     * The photo views draw their picture as the background, not as the image drawable, so the
     * bitmap is read from there; the cast fails if the background is anything but a
     * BitmapDrawable.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap();
    }

    static void clickRow(EditActivity editor, int listId, int position) {
        RecyclerView list = editor.findViewById(listId);
        // Scrolling first makes the list bind a holder for the row; without it
        // findViewHolderForAdapterPosition returns null for a row off screen.
        list.scrollToPosition(position);
        // Runs the layout pass the scroll posted, so the holder exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles again so any work the click posted has run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Add photo as a user does it: gallery pick, then the crop screen. */
    static void addPhoto(EditActivity editor) throws Exception {
        // Without storage granted this click asks for permission instead, so callers grant STORAGE
        // first.
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the gallery pick with a freshly written 120x80 picture, which the editor then
        // sends to the crop screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Pictures.write("more.jpg", 120, 80))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // 203 is the crop request; the home screen's crop is checked for the same code.
        assertEquals(203, crop.requestCode);
        // The crop activity is only created, not shown, and its result code and intent are
        // forwarded to the editor as the crop's answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void opensWithStandImageAndPhotoMaskedBySquare() throws Exception {
        EditActivity editor = openEditor();
        ViewGroup canvas = editor.findViewById(R.id.relative_edit);
        // A fresh editor holds two views, and the photo sticker is the one at index 1, which the
        // other tests also rely on.
        assertEquals(2, canvas.getChildCount());
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageFrame)).getDrawable()).getBitmap();
        // The frame starts on stand image 0.
        assertTrue(frame.sameAs(new StandImageProvider(editor).loadStandImage(0)));
        Bitmap photo = shown(((StickerView) canvas.getChildAt(1)).getImageView());
        // Under the square shape the corners are not cut away, so the source's corner colours
        // survive: red top-left, blue bottom-right.
        assertTrue(near(photo.getPixel(0, 0), Color.RED));
        assertTrue(near(photo.getPixel(photo.getWidth() - 1, photo.getHeight() - 1), Color.BLUE));
        // ShapeStore.shapes keeps one entry per photo in the order added; the first photo starts
        // on shape 0.
        assertEquals(0, ShapeStore.shapes.get(0).getShape());
    }

    @Test
    public void eachFrameShowsWhenTapped() throws Exception {
        EditActivity editor = openEditor();
        editor.findViewById(R.id.btn_frameNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_frame).getVisibility());
        StandImageProvider stands = new StandImageProvider(editor);
        ImageView frame = editor.findViewById(R.id.imageFrame);
        // Going from 14 down to 0 makes every tap change the frame, since the editor opens on
        // frame 0, and still ends by checking frame 0 itself.
        for (int i = 14; i >= 0; i--) {
            clickRow(editor, R.id.recyclerViewFrame, i);
            assertTrue("frame " + i, ((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(stands.loadStandImage(i)));
        }
    }

    @Test
    public void addsUpToThreePhotos() throws Exception {
        EditActivity editor = openEditor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        addPhoto(editor);
        addPhoto(editor);
        ViewGroup canvas = editor.findViewById(R.id.relative_edit);
        // One photo from opening plus two added gives three stickers; together with the one view
        // that is not a photo, the canvas has 4 children.
        assertEquals(4, canvas.getChildCount());
        assertEquals(3, ShapeStore.shapes.size());
        // The crop made the 120x80 picture square.
        Bitmap added = ShapeStore.shapes.get(2).getOriginal();
        assertEquals(added.getWidth(), added.getHeight());

        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        // A fourth add is refused with a toast before any picker starts.
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    @Test
    public void shapeReMasksOnlyTheSelectedPhoto() throws Exception {
        // A path with no file behind it: the editor opens but cannot load a photo, so it shows the
        // generic error.
        EditActivity broken = Pictures.openEditor(new File("/no/such/picture.jpg")).get();
        // The toast comes later, so it is waited for rather than read at once.
        Pictures.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(broken.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        broken.findViewById(R.id.btn_shapeNAVMENU).performClick();
        // With no photo on the canvas the shape button only toasts.
        assertEquals("Please Add More Shape", ShadowToast.getTextOfLatestToast());

        EditActivity editor = openEditor();
        StickerView photo = (StickerView) ((ViewGroup) editor.findViewById(R.id.relative_edit)).getChildAt(1);
        editor.findViewById(R.id.btn_shapeNAVMENU).performClick();
        // A photo exists but none is selected, so the shape panel stays hidden.
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.layout_shape).getVisibility());

        // Tapping the sticker selects it, after which the shape button opens the panel.
        photo.performClick();
        editor.findViewById(R.id.btn_shapeNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_shape).getVisibility());
        // Shape row 1 masks the photo: pixel (1,1) near the corner becomes fully transparent while
        // the centre stays opaque, and photo 0's stored shape index becomes 1.
        clickRow(editor, R.id.recyclerViewShape, 1);
        Bitmap masked = shown(photo.getImageView());
        assertEquals(0, Color.alpha(masked.getPixel(1, 1)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        assertEquals(1, ShapeStore.shapes.get(0).getShape());
    }

    @Test
    public void saveWritesTheCanvasAndShowsIt() throws Exception {
        EditActivity editor = openEditor();
        // Saved pictures go to a folder named after the app in external storage; the test looks at
        // it after each dialog answer.
        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));

        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer closes the dialog and must write nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The folder may not exist yet at all, which also counts as nothing saved.
        assertFalse(folder.exists() && folder.list().length > 0);

        // A file where the folder goes: nothing can be saved, so no picture is shown.
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No SaveActivity is started and the generic error is toasted.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(editor.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the next save create the folder.
        assertTrue(folder.delete());

        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = folder.listFiles();
        // Exactly one picture is written, and it is as wide as the canvas.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(editor.findViewById(R.id.relative_edit).getWidth(), picture.getWidth());
        assertTrue("the photo's blue half is on the picture", hasPixel(picture, Color.BLUE));

        ShadowActivity.IntentForResult show = shadowOf(editor).getNextStartedActivityForResult();
        // The saved picture is then shown through SaveActivity on request code 11.
        assertEquals(11, show.requestCode);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, show.intent).setup().get();
        // SaveActivity's first content child is the ImageView holding the picture.
        ImageView shownPicture = (ImageView) ((ViewGroup) save.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(picture.getWidth(), ((BitmapDrawable) shownPicture.getDrawable()).getBitmap().getWidth());
        // Coming back from SaveActivity with a cancelled result finishes the editor.
        shadowOf(editor).receiveResult(show.intent, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    /**
     * Samples every second column and row, a quarter of the pixels, so any patch of the colour at
     * least 2x2 pixels is found; a picture with no pixels returns false.
     */
    static boolean hasPixel(Bitmap picture, int color) {
        for (int x = 0; x < picture.getWidth(); x += 2) {
            for (int y = 0; y < picture.getHeight(); y += 2) {
                if (near(picture.getPixel(x, y), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when p is fully opaque and each channel is within 39 of color's, which absorbs JPEG and
     * scaling drift; for example (230, 20, 10) matches Color.RED, as the differences are 25, 20
     * and 10.
     */
    static boolean near(int p, int color) {
        return Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) < 40
                && Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    @Test
    public void storageDenialShowsSnackbarWithSettings() throws Exception {
        EditActivity editor = openEditor();
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        // Without storage granted, adding asks for permission on request code 200 instead of
        // opening the gallery.
        assertEquals(200, shadowOf(editor).getLastRequestedPermission().requestCode);
        // The callback is called directly with both permissions denied, as the system would report
        // a refusal.
        editor.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        View decor = editor.getWindow().getDecorView();
        assertEquals(editor.getString(R.string.runtime_permission_msg), ((TextView) decor.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = decor.findViewById(R.id.snackbar_action);
        // The snackbar action opens this app's details page in system settings, where storage can
        // be granted.
        assertEquals("SETTING", action.getText().toString());
        action.performClick();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + editor.getPackageName(), settings.getDataString());
    }
}
