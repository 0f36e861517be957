package branonia.cutecatphoto.catphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import branonia.cutecatphoto.catphotoframe.activity.EditActivity;
import unnamed.StickerView;
import unnamed.efg;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void opensWithStandImageAndMaskedPhoto() throws Exception {
        EditActivity editor = Pictures.openEditor(Pictures.write("photo.jpg", 200, 200)).get();
        ViewGroup canvas = editor.findViewById(R.id.relative_edit);
        assertEquals(2, canvas.getChildCount());
        StickerView photo = (StickerView) canvas.getChildAt(1);
        assertEquals(1, efg.b.size());
        assertNotNull(((ImageView) editor.findViewById(R.id.imageFrame)).getDrawable());
        assertNotNull(photo.getImageView().getBackground());
    }
}
