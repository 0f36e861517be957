/*
 * Keeps the largest allowed size in maxTextSize, which every setTextSize call updates. On each
 * measure pass it shrinks the actual text size until every line fits inside the padded bounds. The
 * shrink goes through super.setTextSize, so it never lowers the stored maximum.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that keeps its whole text inside its bounds: the size it is given is the largest it
 * may take, and it is brought down until every line fits.
 */
public class ShadowTextView extends TextView {
    /**
     * In pixels, the unit both getTextSize and applyDimension return.
     */
    private float maxTextSize;

    public ShadowTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // An unspecified measure spec can give a size of 0; fitting is then skipped and the
        // current size stays.
        if (width > 0 && height > 0) {
            float size = fittingSize(width, height);
            if (size != getTextSize()) {
                // Calling super leaves maxTextSize alone, so the text can grow back toward it when
                // the bounds widen.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Tries maxTextSize first, then 90% of the previous try, until the widest line fits the width
     * and the stacked lines fit the height. For example, 40 px gives 36, then 32.4, and so on. The
     * loop also stops, and returns that size, once the size falls to 1 or below.
     */
    private float fittingSize(int width, int height) {
        String[] lines = getText().toString().split("\n");
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > 1) {
            paint.setTextSize(size);
            float widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, paint.measureText(line));
            }
            // getFontMetrics(null) gives the font's recommended line spacing at this size, which
            // is then scaled and offset the same way the view spaces its lines.
            float lineHeight = paint.getFontMetrics(null) * getLineSpacingMultiplier() + getLineSpacingExtra();
            if (widest <= width && lineHeight * lines.length <= height) {
                break;
            }
            size *= 0.9f;
        }
        return size;
    }
}
