/*
 * Checks that choosing an effect redraws the selected photo from its stored original rather than
 * stacking onto the picture already shown. The expected bitmap is built by running the same
 * EffectFragment.applyEffect on a copy of the original, then compared pixel for pixel with what
 * the sticker shows. EditorTest supplies the editor and the helpers for tapping list rows and
 * reading the shown bitmap.
 */
package branonia.cutecatphoto.catphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import unnamed.StickerView;
import unnamed.ShapeStore;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * applyEffect works on the bitmap it is given, so it runs on a mutable ARGB_8888 copy and the
     * original can be reused for the next expectation.
     */
    private static Bitmap withEffect(Bitmap original, int effect) {
        Bitmap copy = original.copy(Bitmap.Config.ARGB_8888, true);
        EffectFragment.applyEffect(effect, copy);
        return copy;
    }

    /**
     * Compares every ARGB value; pictures of different sizes give arrays of different lengths and
     * so never match.
     */
    private static boolean samePixels(Bitmap a, Bitmap b) {
        int[] pa = new int[a.getWidth() * a.getHeight()];
        int[] pb = new int[b.getWidth() * b.getHeight()];
        a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return java.util.Arrays.equals(pa, pb);
    }

    @Test
    public void effectRedrawsSelectedPhotoFromItsOriginal() throws Exception {
        EditActivity editor = EditorTest.openEditor();
        StickerView photo = (StickerView) ((ViewGroup) editor.findViewById(R.id.relative_edit)).getChildAt(1);
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        // No photo is selected yet, so the effect button only toasts.
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());

        photo.performClick();
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_effect).getVisibility());
        Bitmap original = ShapeStore.shapes.get(0).getOriginal();

        EditorTest.clickRow(editor, R.id.recyclerViewEffect, 3);
        Bitmap shown = EditorTest.shown(photo.getImageView());
        // Row 3 gives the same pixels as effect 3 on the original, and the corner pixel has
        // visibly changed.
        assertTrue(samePixels(shown, withEffect(original, 3)));
        assertNotEquals(original.getPixel(0, 0), shown.getPixel(0, 0));

        EditorTest.clickRow(editor, R.id.recyclerViewEffect, 20);
        // Row 20 matches effect 20 on the original, not on the row-3 result, so effects do not
        // pile up.
        assertTrue(samePixels(EditorTest.shown(photo.getImageView()), withEffect(original, 20)));

        // Cleared so the toast checked below can only come from the row tap.
        ShadowToast.reset();
        // Tapping the empty canvas drops the selection; a row tap then only toasts and leaves the
        // row-20 picture in place.
        editor.findViewById(R.id.relative_edit).performClick();
        EditorTest.clickRow(editor, R.id.recyclerViewEffect, 5);
        assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
        assertTrue(samePixels(EditorTest.shown(photo.getImageView()), withEffect(original, 20)));
    }
}
