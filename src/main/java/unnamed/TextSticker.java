/*
 * Holds styled text as a sticker: it builds a ShadowTextView once as its main view and lets
 * callers set the typeface, text, colour, a tiled bitmap texture, or a linear gradient chosen by
 * index from GradientPalettes. The panel references are static, so each new instance overwrites
 * the ones every instance shares. showOpacityPanel points the shared seek bar at this instance,
 * whose listener rewrites the alpha of the current text colour. settypeface, setTexture, settext
 * and getText do nothing or return null before getMainView has run, while settextcolor,
 * setGradient and the opacity listener use the view directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class TextSticker extends StickerContent {

    Context context;
    /**
     * Static: shared by all instances, and each constructor call replaces them.
     */
    public static LinearLayout navigationPanel, opacityPanel, shapePanel, framePanel, effectPanel;
    SeekBar opacitySeekBar;
    private ShadowTextView textView;

    public TextSticker(Context context, SeekBar opacitySeekBar,
                       LinearLayout opacityPanel, LinearLayout navigationPanel,
                       LinearLayout shapePanel, LinearLayout framePanel, LinearLayout effectPanel) {
        super(context);
        this.context = context;
        this.opacityPanel = opacityPanel;
        this.opacitySeekBar = opacitySeekBar;
        this.navigationPanel = navigationPanel;
        this.shapePanel = shapePanel;
        this.framePanel = framePanel;
        this.effectPanel = effectPanel;
    }

    @Override
    public void showOpacityPanel() {
        navigationPanel.setVisibility(View.GONE);
        shapePanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        effectPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.VISIBLE);
        // Replaces whatever listener the shared seek bar had, so it now drives this sticker's text
        // alpha.
        opacitySeekBar.setOnSeekBarChangeListener(new OpacityChangeListener());
    }

    @Override
    public View getMainView() {
        // The view is built on the first call; later calls return that same instance.
        if (textView != null) {
            return textView;
        } else {
            textView = new ShadowTextView(getContext());
            textView.setGravity(Gravity.CENTER);
            // setTextSize(float) is in sp, so 800 is a large default for the text.
            textView.setTextSize(800);
            // Radius 0 with offset (-1, 1) draws a hard dark-grey copy of the text one pixel left
            // and down.
            textView.setShadowLayer(0, -1, 1, 0xff444444);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            return textView;
        }
    }
    public void settypeface(Typeface typeface) {
        if (textView != null) {
            textView.setTypeface(typeface);
        }
    }
    public void setTexture(int index, boolean isSelected) {
        if (textView == null) {
            return;
        }
        Bitmap bitmap;
        if (isSelected) {
            // The index selects from TextureCatalog.patterns, and the bitmap is decoded again on
            // each call. REPEAT tiles it in both directions across the text.
            bitmap = BitmapFactory.decodeResource(getResources(), TextureCatalog.patterns.get(index).getDrawableId());
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT , Shader.TileMode.REPEAT);
            textView.getPaint().setShader(bitmapShader);
        } else {
            // Removing the shader lets the plain text colour show again.
            textView.getPaint().setShader(null);
        }
    }

    public void setGradient(int index, boolean isSelected) {
        Shader textShader;
        if (isSelected) {
            int[] colors = {};
            if (index == 0) {
                try {
                    // If building the rainbow colours throws, the method returns and leaves the
                    // current shader as it is.
                    colors = GradientPalettes.rainbowColors();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (index == 1) {
                colors = GradientPalettes.yellowOrangeColors();
            } else if (index == 2) {
                colors = GradientPalettes.redBlueColors();
            } else if (index == 3) {
                colors = GradientPalettes.orangePinkColors();
            } else if (index == 4) {
                colors = GradientPalettes.tealGreyColors();
            } else if (index == 5) {
                colors = GradientPalettes.cyanBlueColors();
            } else if (index == 6) {
                colors = GradientPalettes.yellowGreenColors();
            } else if (index == 7) {
                colors = GradientPalettes.ltBlueGreenColors();
            } else if (index == 8) {
                colors = GradientPalettes.dpOrangeBlueGreyColors();
            } else if (index == 9) {
                colors = GradientPalettes.dpOrangePurpleColors();
            } else if (index == 10) {
                colors = GradientPalettes.tealPinkColors();
            } else if (index == 11) {
                colors = GradientPalettes.purpleOrangeColors();
            } else if (index == 12) {
                colors = GradientPalettes.tealLightBlueColors();
            } else if (index == 13) {
                colors = GradientPalettes.cyanLightGreenColors();
            }
            // A vertical gradient over the first 150 pixels, mirrored beyond that. The 180° local
            // rotation turns it about the origin, flipping its direction. When isSelected is
            // false, the current shader is kept; setTexture clears it instead.
            textShader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            textShader.setLocalMatrix(matrix);
            textView.getPaint().setShader(textShader);
        }
    }
    public void settextcolor(int color) {
        // A colour value of 0, which is transparent black, is mapped to opaque black.
        if (color == 0) {
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTextColor(color);
        }
    }
    public String getText() {
        if (textView != null) {
            return textView.getText().toString();
        } else {
            return null;
        }
    }
    public void settext(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
    class OpacityChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Keeps the RGB of the current colour and replaces its alpha with the progress value;
            // Color.argb expects 0–255. Example: progress 128 on 0xFFFF0000 gives 0x80FF0000.
            int color = textView.getCurrentTextColor();
            textView.setTextColor(Color.argb(progress, Color.red(color),
                    Color.green(color), Color.blue(color)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }
}
