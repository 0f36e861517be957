package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One photo on the editor's canvas: its view and id, the picture as loaded, as masked, and as
 * currently shown (after an effect), and the index of its shape mask.
 */
public class ShapeData {
    private ImageView imageView;
    private int id;
    private Bitmap original;
    private Bitmap masked;
    private int shape;
    private Bitmap current;

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOriginal(Bitmap original) {
        this.original = original;
    }

    public void setMasked(Bitmap masked) {
        this.masked = masked;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setCurrent(Bitmap current) {
        this.current = current;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getId() {
        return id;
    }

    public Bitmap getOriginal() {
        return original;
    }

    public int getShape() {
        return shape;
    }

    public Bitmap getCurrent() {
        return current;
    }
}
