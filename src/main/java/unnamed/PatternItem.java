package unnamed;

/** A tiled pattern that can fill a text: its drawable. */
public class PatternItem {
    private final int drawableId;

    public PatternItem(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
