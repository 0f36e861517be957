package unnamed;

import branonia.cutecatphoto.catphotoframe.R;

/** Drawables of the editor: shape masks with their thumbnails, and the stickers by category. */
public class EditorDrawables {
    /** Shape masks: opaque where the photo shows. The first, the full square, is a new photo's. */
    public static Integer[] shapeMasks = {R.drawable.shape_mask_1, R.drawable.shape_mask_2, R.drawable.shape_mask_3,
            R.drawable.shape_mask_4, R.drawable.shape_mask_5, R.drawable.shape_mask_6};
    public static Integer[] shapeThumbnails = {R.drawable.shape_thumb_1, R.drawable.shape_thumb_2, R.drawable.shape_thumb_3,
            R.drawable.shape_thumb_4, R.drawable.shape_thumb_5, R.drawable.shape_thumb_6};
    public static Integer[] stickers1 = {R.drawable.sticker_1_1, R.drawable.sticker_1_2, R.drawable.sticker_1_3};
    public static Integer[] stickers2 = {R.drawable.sticker_2_1, R.drawable.sticker_2_2, R.drawable.sticker_2_3};
    public static Integer[] stickers3 = {R.drawable.sticker_3_1, R.drawable.sticker_3_2, R.drawable.sticker_3_3};
    public static Integer[] stickers4 = {R.drawable.sticker_4_1, R.drawable.sticker_4_2, R.drawable.sticker_4_3};
    public static Integer[] stickers6 = {R.drawable.sticker_6_1, R.drawable.sticker_6_2, R.drawable.sticker_6_3};
}
