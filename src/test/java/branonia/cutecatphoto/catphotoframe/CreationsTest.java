/*
 * Robolectric tests that drive MyCreationActivity against real files saved in the app-named
 * external folder. Each test saves pictures, opens the activity, clicks row buttons and checks the
 * intent that was started. assertPictureUri ties each content uri back to one file name.
 * FileProvider caches its roots per authority while every test gets a fresh storage folder, so
 * that cache is cleared around every test.
 */
package branonia.cutecatphoto.catphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import branonia.cutecatphoto.catphotoframe.activity.MyCreationActivity;
import branonia.cutecatphoto.catphotoframe.activity.SplashActivity;

/** My creations: list, open, share, delete and send the pictures the editor saved. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * NEWER sorts after OLDER by name, so the reversed listing must put NEWER at row 0.
     */
    private static final String OLDER = "20240101_100000.jpg";
    private static final String NEWER = "20240102_100000.jpg";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder MyCreationActivity lists: external storage plus the app name.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));

    /**
     * FileProvider keeps each authority's roots in a static cache, but Robolectric gives every test
     * its own external storage folder: forget the roots of the test before (and leave none behind).
     */
    @Before
    @After
    public void forgetProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection, and get(null) reads the
        // static value.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Saves pictures where EditActivity.saveBitmap saves them. */
    private void save(String... names) throws Exception {
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        for (String name : names) {
            // The returned file is renamed into the folder under the given name; assertTrue fails
            // the test if renameTo returns false.
            assertTrue(Pictures.write(name, 40, 30).renameTo(new File(folder, name)));
        }
    }

    private static MyCreationActivity open(Intent intent) {
        // setup runs create, start and resume, and visible attaches the window so the RecyclerView
        // lays out its rows.
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, intent).setup().visible().get();
        // Runs the pending main-thread tasks before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return creations;
    }

    private static RecyclerView list(MyCreationActivity creations) {
        return creations.findViewById(R.id.recycler_creation);
    }

    /** Clicks a button of the row at that position and returns the activity it started. */
    private static Intent click(MyCreationActivity creations, int position, int button) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so callers use only
        // rows that are on screen.
        list(creations).findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next recorded start or null when nothing was started, as on the path that
        // only shows a toast.
        return shadowOf(creations).getNextStartedActivity();
    }

    /** The provider uri of the saved picture with that name. */
    private void assertPictureUri(String name, Uri uri) {
        assertEquals("branonia.cutecatphoto.catphotoframe.provider", uri.getAuthority());
        // The segments are the provider root name, the folder name and the file name, which ties
        // the uri to exactly one saved file.
        assertEquals(Arrays.asList("external_files", folder.getName(), name), uri.getPathSegments());
    }

    @Test
    public void homeOpensListOfPicturesNewestFirst() throws Exception {
        save(OLDER, NEWER);
        // The home screen's llCreation button must start MyCreationActivity; the test then opens
        // that same intent.
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.llCreation).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), started.getComponent().getClassName());
        MyCreationActivity creations = open(started);

        // Both rows are laid out because the activity was made visible.
        assertEquals(2, list(creations).getChildCount());
        String[] order = {NEWER, OLDER};
        for (int i = 0; i < order.length; i++) {
            ImageView image = list(creations).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_creationimage);
            // Each row must show a decoded picture, not an empty view.
            assertNotNull(image.getDrawable());
            Intent view = click(creations, i, R.id.iv_creationimage);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("image/*", view.getType());
            assertPictureUri(order[i], view.getData());
        }
    }

    @Test
    public void sharesAndSendsTheRowsPictureOrSaysTheAppIsMissing() throws Exception {
        save(OLDER, NEWER);
        MyCreationActivity creations = open(new Intent(app, MyCreationActivity.class));

        // Row 1 holds OLDER, so the shared stream must be OLDER's uri.
        Intent chooser = click(creations, 1, R.id.imgShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertPictureUri(OLDER, share.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent whatsapp = click(creations, 1, R.id.whatsapp);
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertPictureUri(OLDER, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent facebook = click(creations, 0, R.id.facebook);
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertPictureUri(NEWER, facebook.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here startActivity throws ActivityNotFoundException for intents that no known
        // activity handles, so the package-limited sends take the toast path.
        shadowOf(app).checkActivities(true);
        // Nothing is recorded as started, and the latest toast names the missing app.
        assertNull(click(creations, 0, R.id.whatsapp));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(click(creations, 0, R.id.facebook));
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesThatPictureAndRowsFollow() throws Exception {
        save(OLDER, NEWER);
        MyCreationActivity creations = open(new Intent(app, MyCreationActivity.class));

        // Row 0 is NEWER, so only NEWER's file must go.
        click(creations, 0, R.id.imgDelete);
        assertFalse(new File(folder, NEWER).exists());
        assertTrue(new File(folder, OLDER).exists());
        // One row remains after the adapter is notified.
        assertEquals(1, list(creations).getChildCount());
        // The row left, now first, acts on its own picture.
        Intent share = click(creations, 0, R.id.imgShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertPictureUri(OLDER, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noSavedPicturesShowEmptyList() throws Exception {
        MyCreationActivity creations = open(new Intent(app, MyCreationActivity.class));
        // No folder exists yet, so listFiles returns null and the list is empty.
        assertEquals(0, list(creations).getAdapter().getItemCount());

        // Only *.jpg files are pictures of the app.
        folder.mkdirs();
        assertTrue(Pictures.write("other.png", 10, 10).renameTo(new File(folder, "other.png")));
        // Reopening with the folder present checks the filter itself, not the missing-folder path.
        creations = open(new Intent(app, MyCreationActivity.class));
        assertEquals(0, list(creations).getAdapter().getItemCount());
    }
}
