package branonia.cutecatphoto.catphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import unnamed.ShapeStore;

/** Test helpers: pictures that the tests make, and the editor opened as the app opens it. */
public final class Pictures {

    /** A JPEG of the given size: red left half, blue right half. */
    public static File write(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, blue);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor, visible, with the picture at FINAL_URI loaded. */
    public static ActivityController<EditActivity> openEditor(File picture) throws Exception {
        ShapeStore.shapes.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("FINAL_URI", Uri.fromFile(picture).toString());
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
        EditActivity editor = controller.get();
        RelativeLayoutCount count = () -> ((android.view.ViewGroup) editor.findViewById(R.id.relative_edit)).getChildCount();
        idleUntil(() -> count.get() > 1);
        return controller;
    }

    /** A finger event at raw (screen) coordinates x, y, given to the view as Android gives it. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface RelativeLayoutCount {
        int get();
    }
}
