/*
 * Lets the user compose a text label and style it on a preview TextView with a font, a solid
 * colour, a gradient or a tiled pattern, then hands every choice back to the calling screen as
 * Intent extras. onCreate finds the views and builds three scrollable rows: font samples, solid
 * colour swatches, and pattern thumbnails drawn from a static pattern list that loadPatterns fills
 * on first use. Tab buttons, palette switches and the fourteen gradient buttons all go through
 * onClick. Swatches, font samples and pattern thumbnails use their own listeners, and the dialog
 * listeners change the preview text. The chosen mode lives in the shaderEnabled and patternEnabled
 * flags plus the index fields. The Done menu item reads them together with the preview text, and
 * the toolbar back arrow or the back key leave without setting a result.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import branonia.cutecatphoto.catphotoframe.R;

import unnamed.PatternItem;
import unnamed.GradientPalettes;
import unnamed.TextureCatalog;

/**
 * Acts as the click listener for every button registered in initViews. Dynamically built rows and
 * dialog buttons use the inner listener classes instead.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {
    //WIDGETS
    Toolbar toolbar;
    /**
     * The three tab buttons are tinted with the accent colour while their panel is open and white
     * otherwise; see highlightTab.
     */
    ImageView addTextButton, styleTabButton, colorTabButton, patternTabButton;
    /**
     * Fourteen gradient swatches, each tied in onClick to a fixed shaderPos from 0 to 13. The
     * remaining three buttons switch between the solid panel and the gradient panel, or close
     * them.
     */
    ImageView rainbowColorButton, yellowOrangeColorButton, redBlueColorButton, orangePinkColorButton,
            tealGreyColorButton, cyanBlueColorButton, yellowGreenColorButton, ltBlueGreenColorButton,
            dpOrangeBlueGreyColorButton, dpOrangePurpleColorButton, tealPinkColorButton,
            purpleOrangeColorButton, tealLightBlueColorButton, cyanLightGreenColorButton,
            multicolorSelectButton, backColorPaletteButton, backMulticolorPaletteButton;

    /**
     * Holds the text being styled and receives every typeface, colour and shader change; its text
     * is what the Done item returns.
     */
    TextView previewText;
    HorizontalScrollView styleScroll, colorScroll, patternScroll;
    /**
     * Reassigned every time showAddTextDialog runs, so TextConfirmListener always reads the field
     * of the most recently shown dialog.
     */
    EditText textInputField;
    /**
     * Last non-empty text confirmed in the dialog, starting as "hello". Picking a pattern resets
     * the preview to this value.
     */
    String lastText = "hello";

    /**
     * The two panels behind the colour tab: the solid palette and the gradient palette. The switch
     * buttons hide one before showing the other.
     */
    LinearLayout colorPaletteLayout, multicolorPaletteLayout;
    Activity activity;

    /**
     * Mode flags read by applyTextColor, applyGradient and the Done item. A solid colour clears
     * both, a pattern sets patternEnabled and clears shaderEnabled, and a gradient button sets
     * shaderEnabled.
     */
    boolean shaderEnabled = false, patternEnabled = false;

    //VARIABLES
    int textColor;
    /**
     * Index into TextureCatalog.fontFiles of the last tapped font sample. Its default of 0 matches
     * the font onCreate applies first.
     */
    int typefacePos;
    /**
     * Gradient index understood by applyGradient's if-chain, 0 to 13, returned as TEXT_SHADER_POS.
     */
    int shaderPos = 0;
    /**
     * Index into TextureCatalog.patterns of the last tapped thumbnail, returned as
     * TEXT_PATTERN_POS.
     */
    int patternPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated into a window
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);

        // Must run first: initStyles, initColors and initPatterns add their rows to scroll views
        // that are looked up here.
        initViews();
        activity = this;
        initStyles();
        initColors();
        // Fills the shared pattern list before initPatterns loops over it; with an empty list no
        // thumbnails would be built.
        loadPatterns();
        initPatterns();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Add Text");
            // The custom navigation icon is set after setDisplayHomeAsUpEnabled so it replaces the
            // default up arrow.
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            // Tapping the arrow finishes without calling setResult, so the caller receives
            // RESULT_CANCELED and none of the extras.
            toolbar.setNavigationOnClickListener(new CloseClickListener());
        }

        //SET FIRST FONT AS INITIAL FONT
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + TextureCatalog.fontFiles[0]));
    }


    /**
     * Binds every fixed view from the layout and routes the fixed buttons' clicks to onClick. It
     * also gives three buttons a pressed-state tint through touch listeners.
     */
    private void initViews() {
        toolbar = findViewById(R.id.addtext_toolbar);
        //ADDTEXT COLOR
        colorPaletteLayout = findViewById(R.id.layout_colorplatteADDTEXT);
        multicolorPaletteLayout = findViewById(R.id.layout_multicolorplatteADDTEXT);
        backColorPaletteButton = findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMulticolorPaletteButton = findViewById(R.id.btn_backmulticolorplatterADDTEXT);

        multicolorSelectButton = findViewById(R.id.btn_multicolorcolorselectADDTEXT);
        rainbowColorButton = findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeColorButton = findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueColorButton = findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkColorButton = findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyColorButton = findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueColorButton = findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenColorButton = findViewById(R.id.btn_yellowgreencolorADDTEXT);

        ltBlueGreenColorButton = findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyColorButton = findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleColorButton = findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkColorButton = findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeColorButton = findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueColorButton = findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenColorButton = findViewById(R.id.btn_cyanlightgreencolorADDTEXT);

        // All fourteen gradient swatches share onClick, which tells them apart by view id.
        rainbowColorButton.setOnClickListener(this);
        yellowOrangeColorButton.setOnClickListener(this);
        redBlueColorButton.setOnClickListener(this);
        orangePinkColorButton.setOnClickListener(this);
        tealGreyColorButton.setOnClickListener(this);
        cyanBlueColorButton.setOnClickListener(this);
        yellowGreenColorButton.setOnClickListener(this);
        ltBlueGreenColorButton.setOnClickListener(this);
        dpOrangeBlueGreyColorButton.setOnClickListener(this);
        dpOrangePurpleColorButton.setOnClickListener(this);
        tealPinkColorButton.setOnClickListener(this);
        purpleOrangeColorButton.setOnClickListener(this);
        tealLightBlueColorButton.setOnClickListener(this);
        cyanLightGreenColorButton.setOnClickListener(this);
        //TAB BUTTONS
        addTextButton = findViewById(R.id.btn_addnewtext);
        styleTabButton = findViewById(R.id.btn_setstyletext);
        colorTabButton = findViewById(R.id.btn_setcolortext);
        patternTabButton = findViewById(R.id.btn_setpatterntext);
        previewText = findViewById(R.id.txt_previewtext);
        //SCROLL VIEWS
        patternScroll = findViewById(R.id.hscrollview_pattern);
        colorScroll = findViewById(R.id.hscrollview_color);
        styleScroll = findViewById(R.id.hscrollview_style);

        addTextButton.setOnClickListener(this);
        styleTabButton.setOnClickListener(this);
        colorTabButton.setOnClickListener(this);
        patternTabButton.setOnClickListener(this);
        backColorPaletteButton.setOnClickListener(this);
        backMulticolorPaletteButton.setOnClickListener(this);
        multicolorSelectButton.setOnClickListener(this);

        // Tints the button with the accent colour while the finger is down and back to white on
        // release, giving press feedback.
        addTextButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            addTextButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.colorAccent)));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            addTextButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.white)));
                        }
                        // Returning false leaves the event unconsumed, so the click listener still
                        // fires and showAddTextDialog runs.
                        return false;
                    }
                }
        );
        // Same press feedback for the back button on the solid palette.
        backColorPaletteButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            backColorPaletteButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.colorAccent)));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            backColorPaletteButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.white)));
                        }
                        return false;
                    }
                }
        );
        // Same press feedback for the back button on the gradient palette.
        backMulticolorPaletteButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            backMulticolorPaletteButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.colorAccent)));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            backMulticolorPaletteButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.white)));
                        }
                        return false;
                    }
                }
        );
    }

    /**
     * Dispatches by view id. Tab cases toggle their panel, palette cases switch the visible colour
     * panel, and gradient cases record the chosen index and apply it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //MAIN TABS
            case R.id.btn_addnewtext:
                showAddTextDialog();
                break;

            case R.id.btn_setstyletext:
                // Acts as a toggle. If the font row is hidden it opens it and closes every other
                // panel; otherwise it closes all panels and clears the tab highlight.
                if (styleScroll.getVisibility() == View.GONE) {
                    highlightTab(v, true);
                    styleScroll.setVisibility(View.VISIBLE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multicolorPaletteLayout.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                } else {
                    highlightTab(v, false);
                    styleScroll.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multicolorPaletteLayout.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setcolortext:
                // The colour tab counts as open when either colour panel is visible. Opening
                // always starts on the solid palette, even if the gradient panel was shown last.
                if (colorPaletteLayout.getVisibility() == View.GONE && multicolorPaletteLayout.getVisibility() == View.GONE) {
                    highlightTab(v, true);
                    colorPaletteLayout.setVisibility(View.VISIBLE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    highlightTab(v, false);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multicolorPaletteLayout.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_setpatterntext:
                if (patternScroll.getVisibility() == View.GONE) {
                    highlightTab(v, true);
                    patternScroll.setVisibility(View.VISIBLE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multicolorPaletteLayout.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    highlightTab(v, false);
                    patternScroll.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multicolorPaletteLayout.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;

            //COLOR MENU
            case R.id.btn_backcolorplatterADDTEXT:
                // Only hides the solid panel. Because both colour panels are then hidden, the next
                // colour tab press reopens the palette instead of closing it.
                colorPaletteLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_backmulticolorplatterADDTEXT:
                // Returns from the gradient panel to the solid panel, but only when the gradient
                // panel is the one showing.
                if (multicolorPaletteLayout.getVisibility() == View.VISIBLE) {
                    multicolorPaletteLayout.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_multicolorcolorselectADDTEXT:
                // Swaps the solid panel for the gradient panel; a tap while the solid panel is
                // hidden does nothing.
                if (colorPaletteLayout.getVisibility() == View.VISIBLE) {
                    colorPaletteLayout.setVisibility(View.GONE);
                    multicolorPaletteLayout.setVisibility(View.VISIBLE);
                }
                break;

            //GRADIENT COLORS
            case R.id.btn_rainbowcolorADDTEXT:
                // The flag is set before applyGradient because that method does nothing while
                // shaderEnabled is false. The index stored here is the one reported to the caller.
                shaderEnabled = true;
                shaderPos = 0;
                applyGradient(shaderPos);
                break;

            case R.id.btn_yelloworangecolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 1;
                applyGradient(shaderPos);
                break;

            case R.id.btn_redbluecolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 2;
                applyGradient(shaderPos);
                break;

            case R.id.btn_orangepinkcolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 3;
                applyGradient(shaderPos);
                break;

            case R.id.btn_tealgreycolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 4;
                applyGradient(shaderPos);
                break;

            case R.id.btn_cyanbluecolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 5;
                applyGradient(shaderPos);
                break;

            case R.id.btn_yellowgreencolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 6;
                applyGradient(shaderPos);
                break;

            case R.id.btn_ltbluegreencolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 7;
                applyGradient(shaderPos);
                break;

            case R.id.btn_dporangebluegreycolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 8;
                applyGradient(shaderPos);
                break;

            case R.id.btn_dporangepurplecolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 9;
                applyGradient(shaderPos);
                break;

            case R.id.btn_tealpinkcolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 10;
                applyGradient(shaderPos);
                break;

            case R.id.btn_purpleorangecolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 11;
                applyGradient(shaderPos);
                break;

            case R.id.btn_teallightbluecolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 12;
                applyGradient(shaderPos);
                break;

            case R.id.btn_cyanlightgreencolorADDTEXT:
                shaderEnabled = true;
                shaderPos = 13;
                applyGradient(shaderPos);
                break;

        }
    }


    //GET FONTS AND ADD TO SCROLLER
    private void initStyles() {
        // Builds one "Style" sample per entry in TextureCatalog.fontFiles, each rendered in its
        // own font, inside a single horizontal row. Any exception, for example a missing font
        // asset, is printed and stops the row from being added to the scroll view.
        try {
            LinearLayout linearLayout = new LinearLayout(AddtextActivity.this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            for (int i = 0; i < TextureCatalog.fontFiles.length; i++) {
                final TextView textView = new TextView(AddtextActivity.this);
                linearLayout.addView(textView);
                textView.setText("Style");
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(24);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + TextureCatalog.fontFiles[i]));
                textView.setPadding(20, 8, 20, 8);
                // Sets the same grey background on the row in every loop pass; the result is one
                // background for the whole row.
                linearLayout.setBackgroundColor(Color.parseColor("#bcbcbc"));
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // A final copy of the loop index, so each sample's listener keeps its own font
                // position.
                final int pos = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the typeface changes here; colour, gradient and pattern state stay
                        // as they were.
                        typefacePos = pos;
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + TextureCatalog.fontFiles[pos]));
                    }
                });
            }
            styleScroll.addView(linearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one swatch per solid colour from GradientPalettes.getSolidColors(). Each swatch
     * carries its colour as a tag for ColorClickListener. The row is added only when the list is
     * non-empty.
     */
    private void initColors() {
        try {
            if (!GradientPalettes.getSolidColors().isEmpty()) {
                LinearLayout linearLayout = new LinearLayout(AddtextActivity.this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < GradientPalettes.getSolidColors().size(); i++) {
                    ImageView imageView = new ImageView(AddtextActivity.this);
                    // Ids run from 0 to size-1; onClick never sees them because the swatches use
                    // ColorClickListener.
                    imageView.setId(i);
                    // The boxed colour int stored here is read back and unboxed in
                    // ColorClickListener.onClick.
                    imageView.setTag(GradientPalettes.getSolidColors().get(i));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.img_color);
                    // MULTIPLY blends the colour into the shared swatch drawable, so one image
                    // resource serves every colour.
                    imageView.setColorFilter(new PorterDuffColorFilter(GradientPalettes.getSolidColors().get(i), PorterDuff.Mode.MULTIPLY));
                    linearLayout.addView(imageView);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setOnClickListener(new ColorClickListener());
                }

                colorScroll.addView(linearLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the colour back from the tapped swatch's tag and applies it as a solid text colour.
     */
    class ColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int color = (int) v.getTag();
            applyTextColor(color);
        }
    }

    /**
     * Makes a plain colour the active style. When a gradient or pattern is active, it first
     * removes the paint shader, since a shader set on the paint overrides the text colour. For
     * example, after a gradient tap (shaderEnabled true), tapping a red swatch removes the
     * gradient, stores red in textColor and clears both flags, so Done reports no gradient or
     * pattern.
     */
    private void applyTextColor(int color) {
        try {
            if (shaderEnabled || patternEnabled) {
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                textColor = color;
                shaderEnabled = false;
                patternEnabled = false;
            } else {
                // With no shader active, only the colour and its stored copy need updating.
                previewText.setTextColor(color);
                textColor = color;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a row of 100x100 thumbnails from the pattern list, each decoded down-sampled to about
     * 90x90 to keep memory low. A tap applies the full-size image as a repeating texture on the
     * text.
     */
    private void initPatterns() {
        try {
            LinearLayout linearLayout = new LinearLayout(AddtextActivity.this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < TextureCatalog.patterns.size(); i++) {
                ImageView imageView = new ImageView(AddtextActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(TextureCatalog.decodeSampledBitmap(getResources(), TextureCatalog.patterns.get(i).getDrawableId(), 90, 90));
                linearLayout.addView(imageView);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                final int pos = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is written back and then replaced with lastText. The net effect
                        // is that the preview shows the last confirmed text, or "hello", before
                        // the new shader is attached.
                        setPreviewText(previewText.getText().toString());
                        previewText.setText(lastText);
                        // The full-resolution drawable is decoded again on every tap and tiled in
                        // both directions, so the pattern repeats across the whole text.
                        BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(getResources(), TextureCatalog.patterns.get(pos).getDrawableId()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.getPaint().setShader(shader);
                        patternPos = pos;
                        // Pattern mode is recorded and gradient mode cleared, so Done reports the
                        // pattern as the active style.
                        patternEnabled = true;
                        shaderEnabled = false;
                    }
                });
            }
            patternScroll.addView(linearLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //TOOLBAR METHODS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu that holds the Done item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.addtext_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Done packs the preview text and all style state into the result. The caller reads
            // the keys TEXT, TEXT_COLOR, TEXT_TYPEFACE_POS, TEXT_PATTERN_POS,
            // TEXT_PATTERN_ENABLED, TEXT_SHADER_POS and TEXT_SHADER_ENABLED. Index extras are sent
            // whether or not their mode flag is set.
            case R.id.addtext_done:
                Intent intent = new Intent();
                intent.putExtra("TEXT", previewText.getText().toString());
                intent.putExtra("TEXT_COLOR", textColor);
                intent.putExtra("TEXT_TYPEFACE_POS", typefacePos);
                intent.putExtra("TEXT_PATTERN_POS", patternPos);
                intent.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
                intent.putExtra("TEXT_SHADER_POS", shaderPos);
                intent.putExtra("TEXT_SHADER_ENABLED", shaderEnabled);
                // RESULT_OK is set before finish so it reaches the caller's result callback.
                setResult(RESULT_OK, intent);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back key finishes without a result, so the caller sees RESULT_CANCELED, the same as
        // the toolbar arrow.
        super.onBackPressed();
        finish();
    }

    /**
     * Listener for the toolbar navigation icon, attached in onCreate.
     */
    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Fills the shared TextureCatalog.patterns list with thirty drawables, pattern1 at index 0
     * through pattern30 at index 29. The isEmpty guard means a later launch reuses the list
     * instead of appending duplicates, so indices stay stable for the caller.
     */
    private void loadPatterns() {
        try {
            if (TextureCatalog.patterns.isEmpty()) {
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern1));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern2));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern3));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern4));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern5));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern6));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern7));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern8));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern9));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern10));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern11));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern12));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern13));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern14));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern15));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern16));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern17));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern18));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern19));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern20));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern21));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern22));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern23));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern24));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern25));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern26));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern27));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern28));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern29));
                TextureCatalog.patterns.add(new PatternItem(R.drawable.pattern30));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with a fresh text field each time it is called and points textInputField at
     * that new field. OK goes to TextConfirmListener and CANCEL to CancelListener. Inflation or
     * dialog errors are printed and no dialog appears.
     */
    private void showAddTextDialog() {
        try {
            LayoutInflater layInflater = LayoutInflater.from(AddtextActivity.this);
            // The null parent is allowed because the view is handed to the dialog builder, which
            // attaches it.
            View view = layInflater.inflate(R.layout.addtext_edittext, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(AddtextActivity.this, R.style.AlertNativeStyle);
            builder.setTitle("Add New Text");
            builder.setView(view);

            textInputField = view.findViewById(R.id.edt_addtext);
            // Requests focus so the field is active as soon as the dialog opens.
            textInputField.requestFocus();
            textInputField.setHint("Enter Text");
            textInputField.setTextColor(Color.parseColor("#4d6571"));
            builder.setPositiveButton("OK", new TextConfirmListener());
            builder.setNegativeButton("CANCEL", new CancelListener());
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles OK. An empty field reopens the dialog with an error, and any other text, including
     * spaces only, becomes the preview text and lastText.
     */
    class TextConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String inputText = textInputField.getText().toString();
            if (inputText.equals("")) {
                // showAddTextDialog reassigns textInputField before the next line runs, so the
                // error message lands on the new dialog's field rather than the closed one.
                showAddTextDialog();
                textInputField.setError("* Text Required");
            } else {
                previewText.setText(inputText);
                // Remembered so a later pattern tap restores this text.
                lastText = inputText;
            }
        }
    }

    /**
     * Closes the dialog and leaves the preview text and lastText unchanged.
     */
    class CancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Turns the gradient index into a vertical LinearGradient on the preview text's paint, and
     * does nothing while shaderEnabled is false. For example, position 2 picks redBlueColors(). A
     * position outside 0 to 13 leaves colors empty; LinearGradient rejects fewer than two colours,
     * so the catch block prints the error before any change reaches the preview.
     */
    public void applyGradient(int position) {
        int[] colors = new int[0];
        try {
            if (shaderEnabled) {
                if (position == 0) {
                    colors = GradientPalettes.rainbowColors();
                } else if (position == 1) {
                    colors = GradientPalettes.yellowOrangeColors();
                } else if (position == 2) {
                    colors = GradientPalettes.redBlueColors();
                } else if (position == 3) {
                    colors = GradientPalettes.orangePinkColors();
                } else if (position == 4) {
                    colors = GradientPalettes.tealGreyColors();
                } else if (position == 5) {
                    colors = GradientPalettes.cyanBlueColors();
                } else if (position == 6) {
                    colors = GradientPalettes.yellowGreenColors();
                } else if (position == 7) {
                    colors = GradientPalettes.ltBlueGreenColors();
                } else if (position == 8) {
                    colors = GradientPalettes.dpOrangeBlueGreyColors();
                } else if (position == 9) {
                    colors = GradientPalettes.dpOrangePurpleColors();
                } else if (position == 10) {
                    colors = GradientPalettes.tealPinkColors();
                } else if (position == 11) {
                    colors = GradientPalettes.purpleOrangeColors();
                } else if (position == 12) {
                    colors = GradientPalettes.tealLightBlueColors();
                } else if (position == 13) {
                    colors = GradientPalettes.cyanLightGreenColors();
                }
                // The gradient runs from y=0 to y=150 in pixels. MIRROR reverses it beyond that
                // span, so from 150 to 300 the colours run back to the start.
                Shader shader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                matrix.setRotate(180);
                shader.setLocalMatrix(matrix);
                // The preview draws in a software layer with its own paint; this layer type stays
                // set after a later switch to a solid colour or pattern.
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
                // The current text is written back before the shader is attached; the string
                // itself does not change.
                setPreviewText(previewText.getText().toString());
                previewText.getPaint().setShader(shader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes text to the preview. An empty argument writes the preview's current text back, and
     * anything else replaces it; for example "" keeps what is shown and "Cat" shows "Cat". All
     * callers pass the preview's own text, so both branches write the same string.
     */
    private void setPreviewText(String text) {
        try {
            if (text.equals("")) {
                previewText.setText(previewText.getText().toString());
            } else {
                previewText.setText(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets all three tab buttons to white, then gives the accent tint to the tapped tab when
     * isSelected is true. Passing false leaves every tab white, and the add-text id is a no-op
     * case, so it only clears.
     */
    public void highlightTab(View v, boolean isSelected) {
        styleTabButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.white)));
        colorTabButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.white)));
        patternTabButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.white)));
        if (isSelected) {
            switch (v.getId()) {
                case R.id.btn_addnewtext:
                    break;

                case R.id.btn_setstyletext:
                    styleTabButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.colorAccent)));
                    break;

                case R.id.btn_setcolortext:
                    colorTabButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.colorAccent)));
                    break;

                case R.id.btn_setpatterntext:
                    patternTabButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(AddtextActivity.this, R.color.colorAccent)));
                    break;
            }
        }
    }
}
