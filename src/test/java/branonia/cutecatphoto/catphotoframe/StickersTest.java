/*
 * Drives the sticker flow as a user would. Each test opens the editor on a fresh 200x200 photo.
 * pick() presses the sticker button and plays SmileyActivity by hand, and add() hands its result
 * back to the editor and returns the newest child of the sticker layer. receiveResult() must be
 * given the intent that pick() records in started, so pick() comes before each result is
 * delivered. The layer already holds one child before any sticker is added, so child counts run
 * one above the number of stickers.
 */
package branonia.cutecatphoto.catphotoframe;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import branonia.cutecatphoto.catphotoframe.activity.SmileyActivity;
import unnamed.StickerView;
import unnamed.EditorDrawables;

/** Stickers: pick one, add it, move, scale, rotate, fade and delete it. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    /**
     * Entry c of both arrays describes the tab at index c of layout_categories: the CATAGORY_NAME
     * the answer must carry, and the drawable ids its list must show, in order.
     */
    private static final String[] CATEGORIES = {"1", "2", "3", "4", "6"};
    private static final Integer[][] STICKERS = {EditorDrawables.stickers1, EditorDrawables.stickers2, EditorDrawables.stickers3, EditorDrawables.stickers4, EditorDrawables.stickers6};

    private EditActivity editor;
    private ViewGroup layer;
    /**
     * Set by pick(). receiveResult() looks up the request code by this intent, so it must be the
     * one the editor itself started.
     */
    private Intent started;

    @Before
    public void openEditor() throws Exception {
        // Each test gets a new editor, and Pictures.openEditor also empties ShapeStore.shapes, so
        // no shape recorded by an earlier test is left over.
        editor = Pictures.openEditor(Pictures.write("photo.jpg", 200, 200)).get();
        layer = editor.findViewById(R.id.relative_stickerview);
    }

    /** The editor's sticker button, then SmileyActivity's category tab and sticker tapped; its answer. */
    private Intent pick(int category, int position) {
        editor.findViewById(R.id.btn_stickerNAVMENU).performClick();
        IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 3 marks the sticker picker; the text screen uses 2.
        assertEquals(3, next.requestCode);
        assertEquals(SmileyActivity.class.getName(), next.intent.getComponent().getClassName());
        started = next.intent;
        // SmileyActivity is built by hand from the captured intent, because Robolectric only
        // records a started activity and does not launch it.
        SmileyActivity smiley = Robolectric.buildActivity(SmileyActivity.class, next.intent).setup().visible().get();
        ((ViewGroup) smiley.findViewById(R.id.layout_categories)).getChildAt(category).performClick();
        // Idling runs the work the tab click posted to the main looper, so the adapter shows the
        // chosen category before it is counted.
        idle();
        RecyclerView list = smiley.findViewById(R.id.recycler_smiley);
        assertEquals(STICKERS[category].length, list.getAdapter().getItemCount());
        // getChildAt reads a laid-out row, so position must be among the rows the RecyclerView has
        // bound on screen.
        View item = list.getChildAt(position);
        assertTrue(shows(((ImageView) item).getDrawable(), STICKERS[category][position]));
        item.performClick();
        assertEquals(RESULT_OK, shadowOf(smiley).getResultCode());
        assertTrue(smiley.isFinishing());
        // The answer is read from the finishing activity's result; nothing passes it to the editor
        // until add() or the test delivers it.
        return shadowOf(smiley).getResultIntent();
    }

    private StickerView add(int category, int position) {
        Intent answer = pick(category, position);
        shadowOf(editor).receiveResult(started, RESULT_OK, answer);
        idle();
        // The newly added sticker is taken to be the last child of the layer.
        return (StickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    private boolean shows(Drawable drawable, int resId) {
        Bitmap expected = ((BitmapDrawable) ContextCompat.getDrawable(editor, resId)).getBitmap();
        // Bitmaps are compared pixel by pixel with sameAs, so a drawable loaded afresh from the
        // same resource still matches. Both sides must be BitmapDrawables, or the casts throw.
        return ((BitmapDrawable) drawable).getBitmap().sameAs(expected);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // touch() idles the main looper after each event, so whatever the view posts for one step
        // has run before the next event.
        Pictures.touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        Pictures.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Pictures.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void eachCategoryAnswersItsStickerAndTheEditorAddsIt() {
        for (int c = 0; c < CATEGORIES.length; c++) {
            Intent answer = pick(c, 2);
            assertEquals(CATEGORIES[c], answer.getStringExtra("CATAGORY_NAME"));
            assertEquals(2, answer.getIntExtra("SELECT_SMILEY_POSITION", -1));
            shadowOf(editor).receiveResult(started, RESULT_OK, answer);
            // For c = 0 the layer holds the existing child plus one sticker, 2 in all, and the new
            // sticker sits at index 1; each pass of the loop adds one more.
            assertEquals(c + 2, layer.getChildCount());
            StickerView sticker = (StickerView) layer.getChildAt(c + 1);
            // The editor shows a sticker as its image view's background, not as its image
            // drawable.
            assertTrue(shows(sticker.getImageView().getBackground(), STICKERS[c][2]));
        }
    }

    @Test
    public void dragMovesTheStickerWithTheFingerAndNotOffTheCanvas() {
        StickerView sticker = add(0, 0);
        int left = sticker.getLeft();
        int top = sticker.getTop();
        // Moving from (150,150) to (170,180) is a shift of +20 and +30, which the sticker follows
        // exactly.
        drag(sticker, 150, 150, 170, 180);
        assertEquals(left + 20, sticker.getLeft());
        assertEquals(top + 30, sticker.getTop());

        // A shift of +2000 and -2000 would carry the sticker off the canvas, so the whole move is
        // refused. The sticker stays where the first drag left it.
        drag(sticker, 150, 150, 150 + 2000, 150 - 2000);
        assertEquals(left + 20, sticker.getLeft());
        assertEquals(top + 30, sticker.getTop());
    }

    @Test
    public void scaleHandleResizesAroundTheCentreAndTheStickerStillDrags() {
        StickerView sticker = add(1, 0);
        View handle = sticker.findViewById(R.id.sacle);
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        int left = params(sticker).leftMargin;
        // Pulling the handle 30 px right and down adds 60 to each side and moves the left margin
        // 30 to the left, so the centre stays put. A 100 px sticker at left L, for example,
        // becomes 160 wide at L - 30, with its centre still at L + 50.
        drag(handle, 300, 300, 330, 330);
        assertEquals(width + 60, params(sticker).width);
        assertEquals(height + 60, params(sticker).height);
        assertEquals(left - 30, params(sticker).leftMargin);

        // Shrinking below the smallest size is refused.
        drag(handle, 300, 300, 0, 0);
        // Pulling 300 px back would take 600 off each side, so the width stays at width + 60.
        assertEquals(width + 60, params(sticker).width);

        int x = sticker.getLeft();
        // After scaling, a plain 10 px drag on the body still moves the sticker by exactly 10.
        drag(sticker, 150, 150, 160, 150);
        assertEquals(x + 10, sticker.getLeft());
    }

    @Test
    public void rotateHandleTurnsTheStickerAsTheFingerGoesRoundItsCentre() {
        StickerView sticker = add(2, 1);
        View handle = sticker.findViewById(R.id.rotate);
        int[] canvas = new int[2];
        layer.getLocationOnScreen(canvas);
        // The centre is taken in screen coordinates: the layer's screen origin, plus the sticker's
        // offset in it, plus half its size. touch() gives raw coordinates, so the centre must
        // match them.
        float cx = canvas[0] + sticker.getLeft() + sticker.getWidth() / 2f;
        float cy = canvas[1] + sticker.getTop() + sticker.getHeight() / 2f;
        // A quarter turn clockwise: from right of the centre to below it.
        drag(handle, cx + 100, cy, cx, cy + 100);
        // The angle check allows one degree either way.
        assertEquals(90f, sticker.getRotation(), 1f);
        // The next turn starts from there.
        drag(handle, cx + 100, cy, cx, cy + 100);
        // A second, identical quarter turn lands at 180, so each turn adds to the current angle
        // instead of setting it from the finger alone.
        assertEquals(180f, sticker.getRotation(), 1f);
    }

    @Test
    public void opacityButtonOpensTheOpacityMenuWhoseSeekBarFadesOnlyThatSticker() {
        StickerView other = add(3, 0);
        // Both stickers use the same image, so only the opacity check tells the faded one from the
        // other.
        StickerView sticker = add(3, 0);
        sticker.findViewById(R.id.opacity).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layout_navigation_menu).getVisibility());

        ((SeekBar) editor.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        // Progress 100 becomes alpha 100 on the background of the sticker whose opacity button was
        // pressed.
        assertEquals(100, sticker.getImageView().getBackground().getAlpha());
        assertEquals(255, other.getImageView().getBackground().getAlpha());
        // A sticker added after the fade starts fully opaque at 255.
        assertEquals(255, add(3, 0).getImageView().getBackground().getAlpha());

        // Tapping the canvas closes the menu.
        editor.findViewById(R.id.relative_edit).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_opacity_shape).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_navigation_menu).getVisibility());
    }

    @Test
    public void canvasTapHidesTheControlsAndDeleteRemovesTheSticker() {
        StickerView sticker = add(4, 2);
        // A short drag selects the sticker, which shows its corner controls.
        drag(sticker, 150, 150, 155, 155);
        View delete = sticker.findViewById(R.id.del);
        assertEquals(View.VISIBLE, delete.getVisibility());

        editor.findViewById(R.id.relative_edit).performClick();
        for (int id : new int[]{R.id.del, R.id.rotate, R.id.sacle, R.id.opacity}) {
            assertEquals(View.INVISIBLE, sticker.findViewById(id).getVisibility());
        }

        // performClick ignores visibility, so the hidden delete control still removes the sticker.
        delete.performClick();
        assertNull(sticker.getParent());
        // Only the layer's original child is left.
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void thePhotoDragsLikeASticker() {
        // Child 1 of relative_edit is the photo, which is also a StickerView; openEditor waits
        // until that child exists.
        StickerView photo = (StickerView) ((ViewGroup) editor.findViewById(R.id.relative_edit)).getChildAt(1);
        int left = photo.getLeft();
        int top = photo.getTop();
        // Moving from (60,60) to (50,75) is -10 and +15, and the photo follows it like any
        // sticker.
        drag(photo, 60, 60, 50, 75);
        assertEquals(left - 10, photo.getLeft());
        assertEquals(top + 15, photo.getTop());
    }
}
