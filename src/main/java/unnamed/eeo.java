package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One photo on the editor's canvas: its view and id, the picture as loaded, as masked, and as
 * currently shown (after an effect), and the index of its shape mask.
 */
public class eeo {
    private ImageView imageView;
    private int id;
    private Bitmap original;
    private Bitmap masked;
    private int shape;
    private Bitmap current;

    public void a(ImageView imageView) {
        this.imageView = imageView;
    }

    public void b(int id) {
        this.id = id;
    }

    public void c(Bitmap original) {
        this.original = original;
    }

    public void b(Bitmap masked) {
        this.masked = masked;
    }

    public void a(int shape) {
        this.shape = shape;
    }

    public void a(Bitmap current) {
        this.current = current;
    }

    public ImageView c() {
        return imageView;
    }

    public int d() {
        return id;
    }

    public Bitmap e() {
        return original;
    }

    public int b() {
        return shape;
    }

    public Bitmap a() {
        return current;
    }
}
