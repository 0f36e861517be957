/*
 * Drives the text flow. compose() presses the editor's text button and builds AddtextActivity by
 * hand from the captured intent. The helpers type into its dialog and pick entries from its tab
 * strips. done() presses the menu's done item and returns the result intent, and add() hands that
 * to the editor and returns the newest child of the sticker layer. The tests check the answer's
 * extras (text, colour, and the positions of the chosen typeface, gradient and pattern) as well as
 * the sticker the editor builds from them. The intent that compose() records is the one
 * receiveResult() needs, so each compose() comes before its add().
 */
package branonia.cutecatphoto.catphotoframe;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import branonia.cutecatphoto.catphotoframe.activity.AddtextActivity;
import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import unnamed.GradientPalettes;
import unnamed.TextSticker;
import unnamed.TextureCatalog;

/** Text: compose a text with font, colour, gradient or pattern and add it to the picture. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    private EditActivity editor;
    private ViewGroup layer;
    /**
     * Set by compose(). receiveResult() finds the request by this intent, so it must come from the
     * compose() whose answer is being added.
     */
    private Intent started;

    @Before
    public void openEditor() throws Exception {
        editor = Pictures.openEditor(Pictures.write("photo.jpg", 200, 200)).get();
        layer = editor.findViewById(R.id.relative_stickerview);
    }

    /** The editor's text button, and AddtextActivity started by it. */
    private AddtextActivity compose() {
        editor.findViewById(R.id.btn_textNAVMENU).performClick();
        IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 2 marks the text screen.
        assertEquals(2, next.requestCode);
        assertEquals(AddtextActivity.class.getName(), next.intent.getComponent().getClassName());
        started = next.intent;
        return Robolectric.buildActivity(AddtextActivity.class, next.intent).setup().visible().get();
    }

    /** The text dialog, with the text typed and OK pressed. */
    private static AlertDialog type(AddtextActivity screen, String text) {
        // The add-text button opens a dialog, and idling lets it show before getLatestDialog reads
        // it.
        screen.findViewById(R.id.btn_addnewtext).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_addtext)).setText(text);
        // The first dialog is returned even when its text is rejected and a new dialog opens in
        // its place.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Entry i of a tab's strip: the style tab's fonts, the colour tab's swatches, the pattern tab's patterns. */
    private static void choose(AddtextActivity screen, int tab, int strip, int i) {
        // Each strip is a scroll view whose single child holds the entries, so entry i is a
        // grandchild of the strip.
        screen.findViewById(tab).performClick();
        ((ViewGroup) ((ViewGroup) screen.findViewById(strip)).getChildAt(0)).getChildAt(i).performClick();
    }

    /**
     * Opens the colour tab, then the gradient palette, then presses the given gradient button.
     */
    private static void gradient(AddtextActivity screen, int button) {
        screen.findViewById(R.id.btn_setcolortext).performClick();
        screen.findViewById(R.id.btn_multicolorcolorselectADDTEXT).performClick();
        screen.findViewById(button).performClick();
    }

    private static Intent done(AddtextActivity screen) {
        // The done item is clicked through the options menu. The screen sets RESULT_OK and
        // finishes, and its result intent is the answer.
        shadowOf(screen).clickMenuItem(R.id.addtext_done);
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    /** The editor given the answer; the text sticker it added and its text view. */
    private TextSticker add(Intent answer) {
        shadowOf(editor).receiveResult(started, RESULT_OK, answer);
        idle();
        // The new text sticker is taken to be the layer's last child.
        return (TextSticker) layer.getChildAt(layer.getChildCount() - 1);
    }

    private static TextView text(TextSticker sticker) {
        // The TextView is the sticker's first child; the tests find its corner controls by tag.
        return (TextView) sticker.getChildAt(0);
    }

    private static boolean monospaced(Paint paint) {
        // Equal widths for four narrow and four wide letters, within 0.01 px, mark a monospaced
        // typeface.
        return Math.abs(paint.measureText("iiii") - paint.measureText("WWWW")) < 0.01f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void composedTextIsAddedFittedInItsFontAndColour() {
        AddtextActivity screen = compose();
        TextView preview = screen.findViewById(R.id.txt_previewtext);
        Paint first = new Paint(preview.getPaint());
        // The copy keeps the preview's paint settings and only swaps in the first font file, so
        // matching widths show the preview starts in fontFiles[0].
        first.setTypeface(Typeface.createFromAsset(screen.getAssets(), "style/" + TextureCatalog.fontFiles[0]));
        assertEquals(first.measureText("Wiggle"), preview.getPaint().measureText("Wiggle"), 0.01f);

        type(screen, "Meow meow");
        assertEquals("Meow meow", preview.getText().toString());
        // Font entry 2 must be monospaced for this check, and the one on the sticker, to pass.
        choose(screen, R.id.btn_setstyletext, R.id.hscrollview_style, 2);
        assertTrue(monospaced(preview.getPaint()));
        choose(screen, R.id.btn_setcolortext, R.id.hscrollview_color, 2);
        // Colour entry 2 in the strip maps to getSolidColors().get(2), the value that both the
        // preview and the answer must carry.
        int red = GradientPalettes.getSolidColors().get(2);
        assertEquals(red, preview.getCurrentTextColor());

        Intent answer = done(screen);
        assertEquals("Meow meow", answer.getStringExtra("TEXT"));
        assertEquals(red, answer.getIntExtra("TEXT_COLOR", 0));
        // The typeface goes back as its strip position, 2.
        assertEquals(2, answer.getIntExtra("TEXT_TYPEFACE_POS", -1));
        assertFalse(answer.getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        // With neither a pattern nor a gradient chosen, both flags are false and the sticker's
        // paint has no shader.
        assertFalse(answer.getBooleanExtra("TEXT_SHADER_ENABLED", true));

        TextView text = text(add(answer));
        assertEquals("Meow meow", text.getText().toString());
        assertEquals(red, text.getCurrentTextColor());
        assertTrue(monospaced(text.getPaint()));
        assertNull(text.getPaint().getShader());
        assertTrue(text.getWidth() > 0);
        // The text must be laid out to fit its view: at the sticker's text size, its measured
        // width cannot exceed the view's width.
        assertTrue(text.getPaint().measureText("Meow meow") <= text.getWidth());
    }

    @Test
    public void emptyTextShowsItsErrorAndAsksAgain() {
        AddtextActivity screen = compose();
        // Pressing OK with empty text opens a new dialog instead of keeping the first, hence
        // assertNotSame.
        AlertDialog dialog = type(screen, "");
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // The error text is compared exactly, so any change to the message breaks this test.
        assertEquals("* Text Required", ((EditText) again.findViewById(R.id.edt_addtext)).getError().toString());
        // The preview keeps its starting text, hello, when the empty text is rejected.
        assertEquals("hello", ((TextView) screen.findViewById(R.id.txt_previewtext)).getText().toString());
    }

    @Test
    public void gradientOrPatternColoursPreviewAndStickerAndTheLastChoiceWins() {
        AddtextActivity screen = compose();
        TextView preview = screen.findViewById(R.id.txt_previewtext);
        gradient(screen, R.id.btn_rainbowcolorADDTEXT);
        // The rainbow button gives the preview a LinearGradient shader.
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);
        // A solid colour takes the gradient off.
        screen.findViewById(R.id.btn_backmulticolorplatterADDTEXT).performClick();
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.hscrollview_color)).getChildAt(0)).getChildAt(7).performClick();
        assertNull(preview.getPaint().getShader());
        // The last gradient chosen wins: the answer carries red-blue's position, 2.
        gradient(screen, R.id.btn_redbluecolorADDTEXT);
        Intent answer = done(screen);
        assertTrue(answer.getBooleanExtra("TEXT_SHADER_ENABLED", false));
        assertEquals(2, answer.getIntExtra("TEXT_SHADER_POS", -1));
        assertFalse(answer.getBooleanExtra("TEXT_PATTERN_ENABLED", true));
        assertTrue(text(add(answer)).getPaint().getShader() instanceof LinearGradient);

        screen = compose();
        preview = screen.findViewById(R.id.txt_previewtext);
        type(screen, "Purr");
        // Pattern entry 4 gives the preview a BitmapShader and leaves its typed text alone. It
        // goes back as TEXT_PATTERN_POS 4, with the shader flag off.
        choose(screen, R.id.btn_setpatterntext, R.id.hscrollview_pattern, 4);
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);
        assertEquals("Purr", preview.getText().toString());
        answer = done(screen);
        assertTrue(answer.getBooleanExtra("TEXT_PATTERN_ENABLED", false));
        assertEquals(4, answer.getIntExtra("TEXT_PATTERN_POS", -1));
        assertFalse(answer.getBooleanExtra("TEXT_SHADER_ENABLED", true));
        assertTrue(text(add(answer)).getPaint().getShader() instanceof BitmapShader);

        // A gradient after a pattern: both flags go, and the sticker shows the gradient as the preview does.
        screen = compose();
        choose(screen, R.id.btn_setpatterntext, R.id.hscrollview_pattern, 4);
        gradient(screen, R.id.btn_tealpinkcolorADDTEXT);
        assertTrue(((TextView) screen.findViewById(R.id.txt_previewtext)).getPaint().getShader() instanceof LinearGradient);
        answer = done(screen);
        assertTrue(answer.getBooleanExtra("TEXT_PATTERN_ENABLED", false));
        assertTrue(answer.getBooleanExtra("TEXT_SHADER_ENABLED", false));
        assertTrue(text(add(answer)).getPaint().getShader() instanceof LinearGradient);
    }

    @Test
    public void textStickerDragsAndItsHandleScalesAndTurnsIt() {
        AddtextActivity screen = compose();
        type(screen, "Hi");
        TextSticker sticker = add(done(screen));
        // getX and getY are the left and top edges plus translation, so they follow the move
        // whichever of the two it changes.
        float x = sticker.getX();
        float y = sticker.getY();
        Pictures.touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        // Moving from (100,100) to (120,90) is a shift of +20 and -10.
        Pictures.touch(sticker, MotionEvent.ACTION_MOVE, 120, 90);
        Pictures.touch(sticker, MotionEvent.ACTION_UP, 120, 90);
        assertEquals(x + 20, sticker.getX(), 0.01f);
        assertEquals(y - 10, sticker.getY(), 0.01f);

        // The corner handles are found by tags such as iv_scale, not by ids.
        View handle = sticker.findViewWithTag("iv_scale");
        TextView text = text(sticker);
        int width = sticker.getLayoutParams().width;
        float size = text.getTextSize();
        int[] at = new int[2];
        sticker.getLocationOnScreen(at);
        // The centre is in screen coordinates because touch() passes raw coordinates.
        float cx = at[0] + sticker.getWidth() / 2f;
        float cy = at[1] + sticker.getHeight() / 2f;
        // Outwards from the centre, above the handle's diagonal: larger, and turned anticlockwise.
        Pictures.touch(handle, MotionEvent.ACTION_DOWN, cx + 150, cy + 75);
        // Both points lie on one ray from the centre (x twice y), the second 60 further out in x,
        // and the width grows by that same 60.
        Pictures.touch(handle, MotionEvent.ACTION_MOVE, cx + 210, cy + 105);
        assertEquals(width + 60, sticker.getLayoutParams().width);
        assertTrue(sticker.getRotation() < 0);
        // The text grows with it and still fits.
        assertTrue(text.getTextSize() > size);
        assertTrue(text.getPaint().measureText(text.getText().toString()) <= text.getWidth());
    }

    @Test
    public void cornerControlsFadeAndDeleteTheTextAndACanvasTapHidesThem() {
        // No text is typed, so the sticker carries whatever text the composer starts with.
        TextSticker sticker = add(done(compose()));
        int colour = text(sticker).getCurrentTextColor();
        // On a text sticker, the control tagged iv_flip opens the same opacity menu that picture
        // stickers use.
        sticker.findViewWithTag("iv_flip").performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layout_navigation_menu).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        // Text stickers fade through the text colour's alpha: progress 100 gives alpha 100, while
        // the RGB part stays as it was.
        assertEquals(100, Color.alpha(text(sticker).getCurrentTextColor()));
        assertEquals(colour & 0xFFFFFF, text(sticker).getCurrentTextColor() & 0xFFFFFF);

        editor.findViewById(R.id.relative_edit).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_opacity_shape).getVisibility());
        // The canvas tap leaves the delete control INVISIBLE, not GONE, and performClick still
        // works on it.
        assertEquals(View.INVISIBLE, sticker.findViewWithTag("iv_delete").getVisibility());

        sticker.findViewWithTag("iv_delete").performClick();
        // Deleting detaches the sticker from its parent.
        assertNull(sticker.getParent());
    }
}
