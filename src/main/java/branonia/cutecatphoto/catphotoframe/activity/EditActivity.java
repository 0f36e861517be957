/*
 * Runs the photo-frame editing screen. A picture named by the FINAL_URI extra is loaded on a
 * background task, masked into a shape and placed in the edit layer over a chosen frame image. The
 * user can then add more cropped photos, text and stickers, change a photo's mask or colour
 * effect, and save the composed layer as a JPEG. Photos are kept in the static ShapeStore.shapes
 * list, keyed by the id of their StickerView, and the selection state set by tapping a photo
 * (itemSelected, selectedId, sourceBitmap) is what the shape and effect pickers act on. Saving
 * hides all controls, draws the edit layer into a bitmap, writes it to external storage and opens
 * the save screen, whose return finishes this one.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import branonia.cutecatphoto.catphotoframe.R;
import branonia.cutecatphoto.catphotoframe.utils.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.EditorDrawables;
import unnamed.EffectListAdapter;
import unnamed.EffectNames;
import unnamed.FileBitmapLoader;
import unnamed.ImageScaler;
import unnamed.PermissionActivity;
import unnamed.ShapeData;
import unnamed.ShapeStore;
import unnamed.StandImageProvider;
import unnamed.StickerContent;
import unnamed.StickerView;
import unnamed.TextSticker;
import unnamed.TextureCatalog;
import unnamed.ToastUtils;

/**
 * Extends PermissionActivity so the storage permission flow can end in onPermissionsGranted. The
 * activity is its own click and touch listener, so one switch on the view id handles the menu
 * buttons.
 */
public class EditActivity extends PermissionActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so the path outlives this instance. saveBitmap sets it before the write is
     * attempted.
     */
    public static String savedImagePath;
    /**
     * Static capture of the edit layer. It is set on every confirm, before the file is written.
     */
    public static Bitmap finalBitmap;
    FrameAdapter frameAdapter;
    EditActivity.ShapeAdapter shapeAdapter;
    RecyclerView shapeList;
    RecyclerView frameList;
    RecyclerView effectList;
    RelativeLayout editLayer;
    RelativeLayout stickerLayer;
    TextSticker textView;
    StickerView stickerView;
    StickerView photoView;
    LinearLayout navigationMenu;
    LinearLayout shapeMenu;
    LinearLayout opacityMenu;
    ImageView backShapeButton;
    ImageView backFrameButton;
    LinearLayout frameMenu;
    LinearLayout effectMenu;
    LinearLayout addButton;
    LinearLayout shapeButton;
    LinearLayout frameButton;
    LinearLayout effectButton;
    LinearLayout stickerButton;
    LinearLayout textButton;
    LinearLayout confirmButton;
    ImageView backEffectButton;
    /**
     * Unfiltered picture that the next effect starts from. addShape sets it, and a tap on a photo
     * replaces it with that photo's original in ShapeClickListener.
     */
    Bitmap sourceBitmap;
    /**
     * Mutable working copy that effects are applied to. prepareEffects makes it first, and it is
     * recopied from sourceBitmap before each effect, so effects replace one another instead of
     * stacking.
     */
    Bitmap effectSource;
    ImageView frameImage;
    int currentFrameIndex = 0;
    int shapeIndex = 0;
    /**
     * Photo view ids start at 1 because addShape pre-increments, and they double as the keys of
     * the ShapeStore entries. Sticker and text ids start at 0 and are never looked up in this
     * class.
     */
    int viewIdCounter = 0;
    int stickerIdCounter = 0;
    int textIdCounter = 0;
    /**
     * Id of the tapped photo, or -1 after a tap on the empty edit area. Its starting value 0
     * matches no photo, because photo ids start at 1.
     */
    int selectedId = 0;
    int selectedShapeIndex = 0;
    int selectedFrameIndex = 0;
    /**
     * Each flag is set when the first item of its kind is added. refreshSelection does nothing
     * until at least one of them is true.
     */
    boolean hasShape = false;
    boolean hasSticker = false;
    boolean hasText = false;
    /**
     * True only from a tap on a photo until the next tap on anything else. The shape and effect
     * pickers refuse to act while it is false.
     */
    boolean itemSelected = false;
    Uri imageUri;
    Activity activity;
    Bitmap shapedBitmap;
    StandImageProvider thumbnailLoader;
    /**
     * Frame images, filled on the load task's worker thread. FrameAdapter reads this same list
     * object.
     */
    ArrayList<Bitmap> frameBitmaps;
    int effectLevel;
    SeekBar opacitySeekBar;
    EffectListAdapter effectAdapter;

    public EditActivity() {
    }

    /**
     * Gives the navigation buttons a pressed look: on ACTION_DOWN the matching icon is tinted with
     * the accent colour, and on ACTION_UP it goes back to white.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.btn_addNAVMENU:
                    ((ImageView) findViewById(R.id.iv_addNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
                case R.id.btn_shapeNAVMENU:
                    ((ImageView) findViewById(R.id.iv_shapeNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
                case R.id.btn_frameNAVMENU:
                    ((ImageView) findViewById(R.id.iv_frameNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
                case R.id.btn_textNAVMENU:
                    ((ImageView) findViewById(R.id.iv_textNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
                case R.id.btn_effectNAVMENU:
                    ((ImageView) findViewById(R.id.iv_effectNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
                case R.id.btn_stickerNAVMENU:
                    ((ImageView) findViewById(R.id.iv_stickerNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
                case R.id.btn_confirmNAVMENU:
                    ((ImageView) findViewById(R.id.iv_confirmNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.btn_addNAVMENU:
                    ((ImageView) findViewById(R.id.iv_addNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
                case R.id.btn_shapeNAVMENU:
                    ((ImageView) findViewById(R.id.iv_shapeNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
                case R.id.btn_frameNAVMENU:
                    ((ImageView) findViewById(R.id.iv_frameNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
                case R.id.btn_textNAVMENU:
                    ((ImageView) findViewById(R.id.iv_textNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
                case R.id.btn_effectNAVMENU:
                    ((ImageView) findViewById(R.id.iv_effectNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
                case R.id.btn_stickerNAVMENU:
                    ((ImageView) findViewById(R.id.iv_stickerNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
                case R.id.btn_confirmNAVMENU:
                    ((ImageView) findViewById(R.id.iv_confirmNAVMENU)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view still detects the tap and the
        // onClick listener runs as well.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        // initViews must run first, because the layout-manager setup below and the load task's
        // onPostExecute both use the views it finds.
        initViews();
        activity = EditActivity.this;
        // loadThumbnails needs this provider, and it runs on the task's worker thread.
        thumbnailLoader = new StandImageProvider(activity);
        try {
            Intent intent = getIntent();
            // Any exception while reading or parsing the FINAL_URI extra is caught below and only
            // logged. The screen then has no picture, and its lists get no adapters.
            if (intent != null) {
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                (new EditActivity.LoadImageTask(EditActivity.this, imageUri)).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These lines run before the task's onPostExecute, which is posted to the UI thread and
        // cannot run until onCreate returns. The lists therefore have layout managers before their
        // adapters arrive.
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        shapeList.setLayoutManager(shapeLayoutManager);
        frameList.setLayoutManager(frameLayoutManager);
        effectList.setLayoutManager(effectLayoutManager);

    }

    private void initViews() {
        frameImage = findViewById(R.id.imageFrame);
        editLayer = findViewById(R.id.relative_edit);
        stickerLayer = findViewById(R.id.relative_stickerview);
        frameList = findViewById(R.id.recyclerViewFrame);
        shapeList = findViewById(R.id.recyclerViewShape);
        effectList = findViewById(R.id.recyclerViewEffect);
        navigationMenu = findViewById(R.id.layout_navigation_menu);
        shapeMenu = findViewById(R.id.layout_shape);
        effectMenu = findViewById(R.id.layout_effect);
        opacityMenu = findViewById(R.id.layout_opacity_shape);
        frameMenu = findViewById(R.id.layout_frame);
        addButton = findViewById(R.id.btn_addNAVMENU);
        shapeButton = findViewById(R.id.btn_shapeNAVMENU);
        frameButton = findViewById(R.id.btn_frameNAVMENU);
        effectButton = findViewById(R.id.btn_effectNAVMENU);
        stickerButton = findViewById(R.id.btn_stickerNAVMENU);
        textButton = findViewById(R.id.btn_textNAVMENU);
        confirmButton = findViewById(R.id.btn_confirmNAVMENU);
        backShapeButton = findViewById(R.id.btn_back_shape);
        backFrameButton = findViewById(R.id.btn_back_frame);
        backEffectButton = findViewById(R.id.btn_back_effect);
        opacitySeekBar = findViewById(R.id.seekbar_opacity_shape);
        frameMenu.setOnClickListener(this);
        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        frameMenu.setOnTouchListener(this);
        addButton.setOnTouchListener(this);
        shapeButton.setOnTouchListener(this);
        frameButton.setOnTouchListener(this);
        effectButton.setOnTouchListener(this);
        stickerButton.setOnTouchListener(this);
        textButton.setOnTouchListener(this);
        confirmButton.setOnTouchListener(this);
        backShapeButton.setOnClickListener(this);
        backFrameButton.setOnClickListener(this);
        backEffectButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        shapeMenu.setOnClickListener(this);
        // A tap on the empty edit area, not on a photo, reaches onClick as relative_edit and
        // clears the selection.
        editLayer.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Adding clears the selection first. With three photos stored it stops with a toast.
            // Otherwise a granted permission leads to pickImage, the gallery result goes to
            // startCrop, and the crop result goes to addShape.
            case R.id.btn_addNAVMENU:
                itemSelected = false;
                selectedShapeIndex = 0;
                if (ShapeStore.shapes.size() == 3) {
                    ToastUtils.show(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                } else {
                    requestStoragePermissions();

                }
                break;
            case R.id.btn_shapeNAVMENU:
                // With a single child in the edit layer, or with no photo tapped, the shape menu
                // stays closed and a toast says why. The effect button and both pickers apply the
                // same two checks.
                if (editLayer.getChildCount() == 1) {
                    Toast.makeText(this.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!itemSelected) {
                    Toast.makeText(this.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenu.setVisibility(View.GONE);
                    shapeMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back_shape:
                shapeMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_frame:
                frameMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            // Every control is hidden before the text screen opens. Its result comes back under
            // request code 2 and goes to addText.
            case R.id.btn_textNAVMENU:
                clearShapeSelections();
                deselectStickers();
                deselectTexts();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;
            case R.id.btn_stickerNAVMENU:
                // The chosen sticker comes back under request code 3 and goes to addSticker.
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;
            case R.id.btn_effectNAVMENU:
                if (editLayer.getChildCount() == 1) {
                    Toast.makeText(this.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                } else if (!itemSelected) {
                    Toast.makeText(this.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                } else {
                    navigationMenu.setVisibility(View.GONE);
                    effectMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back_effect:
                effectMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            // setCancelable(false) means neither the back key nor an outside tap closes the
            // dialog; only YES, which saves, or CANCEL does.
            case R.id.btn_confirmNAVMENU:
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    LayoutInflater dialogInflater = LayoutInflater.from(this);
                    View nativeLayout = dialogInflater.inflate(R.layout.native_dialoglayout, null);
                    TextView messageView = nativeLayout.findViewById(R.id.txt_titleMessage);
                    TextView titleView = nativeLayout.findViewById(R.id.txt_titleAlert);
                    titleView.setText(R.string.native_confirmationtitle);
                    messageView.setText(R.string.native_confirmmessage);
                    alertDialogBuilder.setView(nativeLayout);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("YES", new EditActivity.DialogConfirmListener(this));
                    alertDialogBuilder.setNegativeButton("CANCEL", new EditActivity.DialogCancelListener(this));
                    alertDialogBuilder.show();
                    // This break skips the one after the catch, which runs only when building the
                    // dialog threw.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // While the shape or frame menu is open, the navigation bar stays hidden, so a tap
            // there only clears the selection.
            case R.id.relative_edit:
                opacityMenu.setVisibility(View.GONE);
                if (shapeMenu.getVisibility() == View.VISIBLE || frameMenu.getVisibility() == View.VISIBLE) {
                    navigationMenu.setVisibility(View.GONE);
                } else {
                    navigationMenu.setVisibility(View.VISIBLE);
                }
                itemSelected = false;
                refreshSelection();
                // -1 means no photo is selected, and the shape and effect pickers then skip their
                // work.
                setSelectedId(-1);
                break;
            case R.id.relative_stickerview:
                deselectStickers();
                break;
        }

    }

    /**
     * Runs on the load task's worker thread. It builds a fresh list holding stand images 0 to 14,
     * 15 bitmaps in all, so every frame is decoded before any is shown.
     */
    private void loadThumbnails() {
        frameBitmaps = new ArrayList<>();
        if (frameBitmaps.size() == 0) {
            for (int i = 0; i < 15; i++) {
                frameBitmaps.add(thumbnailLoader.loadStandImage(i));
            }
        }
    }

    /**
     * Puts frame number index over the photo. An empty list does nothing. An index outside 0 to
     * size minus 1 throws IndexOutOfBoundsException, which is caught here and reported with a
     * toast.
     */
    private void showFrame(int index) {
        try {
            if (frameBitmaps.size() != 0) {
                frameImage.setImageBitmap(frameBitmaps.get(index));
            }
        } catch (Exception e) {
            ToastUtils.show(getApplicationContext(), R.string.error_went_wrong);
        }

    }

    /**
     * Masks bitmap with the current shapeIndex, wraps the result in a new StickerView in the edit
     * layer and records a ShapeData under that view's id. Later taps use the entry to find the
     * original picture, the mask number and the current, possibly filtered, picture.
     */
    private void addShape(Bitmap bitmap) {
        clearShapeSelections();
        try {

            if (editLayer.getChildCount() != 0) {
                clearShapeSelections();
            }
            // The new photo becomes the effect source until another photo is tapped.
            sourceBitmap = bitmap;
            Bitmap maskedBitmap = createMaskedBitmap(shapeIndex, bitmap);
            photoView = new StickerView(this, new BitmapDrawable(getResources(), maskedBitmap), opacitySeekBar, navigationMenu, opacityMenu, shapeMenu, frameMenu, effectMenu);
            editLayer.addView(photoView);
            ++viewIdCounter;
            // The view id equals the ShapeData id set below. ShapeClickListener, the shape picker
            // and the effect picker all find the entry by comparing these ids.
            photoView.setId(viewIdCounter);
            ShapeData shapeData = new ShapeData();
            shapeData.setImageView(photoView.getImageView());
            shapeData.setId(viewIdCounter);
            shapeData.setOriginal(bitmap);
            shapeData.setMasked(maskedBitmap);
            shapeData.setShape(shapeIndex);
            // The current picture starts as the unfiltered one. Effects replace it, and a mask
            // change is applied to whatever it holds.
            shapeData.setCurrent(sourceBitmap);
            ShapeStore.shapes.add(shapeData);
            hasShape = true;
            // Hides the controls on every item, the new photo included.
            refreshSelection();
            // Tapping this photo selects it through ShapeClickListener.
            photoView.setOnClickListener(new EditActivity.ShapeClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the effect list adapter once a picture is loaded. With no sourceBitmap, effectAdapter
     * stays null and the effect list gets no adapter.
     */
    public void prepareEffects() {
        try {
            if (sourceBitmap != null) {
                if (effectSource == null) {
                    // A mutable ARGB_8888 copy is made only here, the first time. Each effect tap
                    // recopies it itself.
                    effectSource = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // The effect tables are static state in EffectFragment and are built only when
                // still missing.
                if (EffectFragment.effectMatrices == null) {
                    EffectFragment.initEffects();
                }
                effectAdapter = new EffectListAdapter(EffectNames.names, new EditActivity.EffectApplyListener(this), R.color.colorMain, R.color.colorPrimaryDark, 100, false);
                effectAdapter.setLevelListener(new EditActivity.EffectLevelListener(this));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the gallery for an image. The pick returns under request code 1, and onActivityResult
     * sends it to startCrop.
     */
    private void pickImage() {
        try {
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallery.setType("image/*");
            startActivityForResult(gallery, 1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Hides the controls of every StickerView in the edit layer, which holds the photos. Other
     * children are skipped.
     */
    public void clearShapeSelections() {
        for (int i = 0; i < editLayer.getChildCount(); i++) {
            if (editLayer.getChildAt(i) instanceof StickerView) {
                ((StickerView) editLayer.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Output and scaled mask of the latest createMaskedBitmap call. Callers set them to null once
     * the result is in a drawable, which drops these extra references.
     */
    Bitmap resultBM;
    Bitmap bitmapMask;

    // Keeps only the part of the source that lies inside the chosen shape mask.
    private Bitmap createMaskedBitmap(int shapeIdx, Bitmap source) {
        // A null source skips the work and returns whatever resultBM still holds, possibly null.
        // Running out of memory part way through does the same.
        if (source != null) {
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                resultBM = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                // The mask is scaled to the source's exact size so every source pixel has one mask
                // pixel. For example, a 600x600 source gets a 600x600 mask whatever the drawable's
                // own size.
                bitmapMask = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), EditorDrawables.shapeMasks[shapeIdx]),
                        width, height, true);
                // Draw order matters. The source goes down first; then DST_IN keeps each pixel
                // already drawn, with its alpha multiplied by the mask's alpha. Mask alpha 0
                // erases a pixel, 255 keeps it whole, and 128 leaves about half its alpha.
                // Swapping the two draws would keep the mask's colours instead of the photo's.
                Canvas canvas = new Canvas(resultBM);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(source, 0f, 0f, null);
                canvas.drawBitmap(bitmapMask, 0f, 0f, paint);
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return resultBM;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The save screen's return finishes this screen with RESULT_OK, whatever that screen's own
        // result was. None of the checks below matches 11.
        if (requestCode == 11) {
            this.setResult(RESULT_OK);
            finish();
        }
        Uri resultUri;
        if (requestCode == 1) {
            // A cancelled pick is ignored. A picked image goes to the square crop.
            if (resultCode == RESULT_OK) {
                try {
                    startCrop(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Missing extras fall back to 0 and false. The text then gets colour 0, which is
                // fully transparent, font 0, and neither pattern nor gradient.
                addText(data.getStringExtra("TEXT"),
                        data.getIntExtra("TEXT_COLOR", 0),
                        data.getIntExtra("TEXT_TYPEFACE_POS", 0),
                        data.getIntExtra("TEXT_PATTERN_POS", 0),
                        data.getBooleanExtra("TEXT_PATTERN_ENABLED", false),
                        data.getIntExtra("TEXT_SHADER_POS", 0),
                        data.getBooleanExtra("TEXT_SHADER_ENABLED", false));
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // A missing position defaults to the first sticker of the category.
                addSticker(data.getStringExtra("CATAGORY_NAME")
                        , data.getIntExtra("SELECT_SMILEY_POSITION", 0));
            }
        }
        // This is a separate if, not an else-if, so the crop library's request code is tested
        // after the codes above.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    // ImageScaler returns a string for the crop rescaled to the screen. It is
                    // parsed as a URI, and the bitmap loaded from it becomes a new photo.
                    resultUri = Uri.parse(ImageScaler.scaleToScreen(this.getApplicationContext(), cropResult.getUri().getPath()));
                    addShape(FileBitmapLoader.loadBitmap(resultUri));
                    // Called only after loading; an exception from scaling or loading skips this
                    // line. addShape catches its own exceptions and does not stop it.
                    MyApplication.onPhotoAdded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(EditActivity.this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps a category string and a position to a sticker drawable. Only categories 1, 2, 3, 4 and
     * 6 have tables.
     */
    private void addSticker(String category, int position) {
        try {
            // Any other category leaves this null, and unboxing it for getDrawable throws; the
            // catch swallows that and nothing is added. A position past the end of a table is
            // caught the same way.
            Integer stickerId = null;
            if (category.equalsIgnoreCase("1")) {
                stickerId = EditorDrawables.stickers1[position];
            } else if (category.equalsIgnoreCase("2")) {
                stickerId = EditorDrawables.stickers2[position];
            } else if (category.equalsIgnoreCase("3")) {
                stickerId = EditorDrawables.stickers3[position];
            } else if (category.equalsIgnoreCase("4")) {
                stickerId = EditorDrawables.stickers4[position];
            } else if (category.equalsIgnoreCase("6")) {
                stickerId = EditorDrawables.stickers6[position];
            }
            // mutate(): fading this sticker must not fade the other copies of the same drawable.
            addStickerView(ContextCompat.getDrawable(this.getApplicationContext(), stickerId).mutate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controls on every StickerContent in the sticker layer. An exception ends the loop
     * early and leaves the later children as they were.
     */
    public void deselectTexts() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            try {
                if (stickerLayer.getChildAt(i) instanceof StickerContent) {
                    ((StickerContent) stickerLayer.getChildAt(i)).hideControls();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }


    /**
     * Builds a TextSticker from the text screen's choices and centres it in the sticker layer in a
     * 400 by 250 pixel box.
     */
    private void addText(String newText, int colorCode, int textFont, int patt, boolean patternEnable, int shade, boolean shadeEnable) {
        try {
            textView = new TextSticker(EditActivity.this, opacitySeekBar, opacityMenu, navigationMenu, shapeMenu, frameMenu, effectMenu);
            textView.settext(newText);
            textView.settextcolor(colorCode);
            // textFont indexes TextureCatalog.fontFiles under the assets folder style/. An index
            // outside the table, or a font file that cannot be loaded, throws, and the catch drops
            // the whole text.
            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "style/" + TextureCatalog.fontFiles[textFont]);
            textView.settypeface(myTypeface);
            textView.setTexture(patt, patternEnable);
            textView.setGradient(shade, shadeEnable);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 250);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayer.addView(textView, params);
            // Post-increment, so the first text gets id 0.
            textView.setId(textIdCounter++);
            hasText = true;
            // A new text clears any photo selection, so the shape and effect pickers need a fresh
            // tap on a photo.
            itemSelected=false;
            refreshSelection();
            textView.setOnClickListener(new EditActivity.TextClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the photo selection. If the opacity slider is open, it is swapped back for the
     * navigation bar, and then all item controls are hidden.
     */
    public void hideOpacityMenu() {
        Log.e("print", "onClick: text1");
        itemSelected = false;
        if (opacityMenu.getVisibility() == View.VISIBLE) {
            opacityMenu.setVisibility(View.GONE);
            navigationMenu.setVisibility(View.VISIBLE);
        }
        refreshSelection();
    }

    /**
     * The 1:1 ratio is fixed, so each added photo comes back square before its mask is scaled to
     * it. The result arrives under CropImage's own request code.
     */
    public void startCrop(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false).setFixAspectRatio(true).setAspectRatio(1, 1).start(this);
    }

    /**
     * A refusal leaves the screen unchanged, with no message.
     */
    @Override
    public void onPermissionsDenied(int i) {

    }

    @Override
    public void requestStoragePermissions() {
        // Code 200 is the one onPermissionsGranted answers by opening the gallery. Any other code
        // is ignored there.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissionsIfNeeded(permissions, 200);
    }

    @Override
    public void onPermissionsGranted(int permsRequestCode) {
        switch (permsRequestCode) {
            case 200:
                pickImage();
                break;
            default:
                break;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Selects the tapped photo. It sets itemSelected, hides all controls and closes the opacity
     * slider, then finds the ShapeData whose id matches the view so it becomes the target of the
     * shape and effect pickers.
     */
    class ShapeClickListener implements View.OnClickListener {
        final EditActivity activity;

        ShapeClickListener(EditActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            itemSelected = true;
            refreshSelection();
            if (opacityMenu.getVisibility() == View.VISIBLE) {
                opacityMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
            }

            // For the matching entry, sourceBitmap becomes the original, so the next effect starts
            // from the unfiltered picture rather than from an earlier effect.
            for (int i = 0; i < ShapeStore.shapes.size(); i++) {
                if (ShapeStore.shapes.get(i).getId() == v.getId()) {
                    setSelectedId(v.getId());
                    ShapeData shapeData = ShapeStore.shapes.get(i);
                    sourceBitmap = shapeData.getOriginal();
                    selectedShapeIndex = shapeData.getShape();
                }
            }
        }
    }

    /**
     * Loads the starting picture on a worker thread behind a modal progress dialog, then builds
     * the screen's lists on the UI thread.
     */
    class LoadImageTask extends AsyncTask {
        private Uri mUri;
        final EditActivity activity;
        ProgressDialog pdLoading;

        public LoadImageTask(EditActivity activity, Uri uri) {
            this.activity = activity;
            this.mUri = uri;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading = new ProgressDialog(this.activity);
            pdLoading.setMessage("Please wait while loading image...");
            pdLoading.show();
            // Made non-cancelable right after showing, so neither back nor an outside tap closes
            // the dialog before loading ends.
            pdLoading.setCancelable(false);
            pdLoading.setCanceledOnTouchOutside(false);
        }

        /**
         * Runs on a worker thread. The frames are decoded here as well, so both loads are done
         * before onPostExecute touches frameBitmaps. Any exception gives null, and onPostExecute
         * reports it with a toast.
         */
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            try {
                activity.loadThumbnails();
                // The URI's path is first rescaled to the screen, and the returned string is
                // parsed back into a URI for the loader.
                Uri selectedImage = Uri.parse(ImageScaler.scaleToScreen(activity.getApplicationContext(), mUri.getPath()));
                bitmap = FileBitmapLoader.loadBitmap(selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            if (bitmap != null) {
                // Order matters: showFrame needs the loaded frames, and prepareEffects needs the
                // sourceBitmap that addShape sets just before it.
                activity.showFrame(activity.currentFrameIndex);
                activity.addShape(bitmap);
                // The frame list gets an adapter only when frames were loaded.
                if (activity.frameBitmaps.size() != 0) {
                    activity.frameAdapter = activity.new FrameAdapter(activity, activity);
                    frameList.setAdapter(activity.frameAdapter);
                }
                // The item count comes from shapeMasks, while each item shows shapeThumbnails at
                // the same index, so the two tables are read in step.
                if (EditorDrawables.shapeMasks.length > 0) {
                    activity.shapeAdapter = activity.new ShapeAdapter(activity, getApplicationContext(), EditorDrawables.shapeMasks);
                    shapeList.setAdapter(activity.shapeAdapter);
                }
                prepareEffects();
                effectList.setAdapter(effectAdapter);
            } else {
                ToastUtils.show(getApplicationContext(), R.string.error_went_wrong);
            }
            // The dialog is closed on both outcomes.
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The adapter takes whatever list frameBitmaps holds at this moment, which may still
            // be null while the load task runs.
            frameAdapter = new FrameAdapter(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addStickerView(Drawable drawable) {
        try {
            stickerView = new StickerView(this, drawable, opacitySeekBar, navigationMenu, opacityMenu, shapeMenu, frameMenu, effectMenu);
            // The sticker's own params, which its drag, scale and rotate handles move, centred by
            // margins: with other params or a centring rule the handles would not move it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
            params.leftMargin = (stickerLayer.getWidth() - params.width) / 2;
            params.topMargin = (stickerLayer.getHeight() - params.height) / 2;
            stickerLayer.addView(stickerView, params);
            // A new sticker clears any photo selection. Its id counts up from 0, like the text
            // ids.
            itemSelected=false;
            hasSticker = true;
            stickerView.setId(stickerIdCounter++);
            refreshSelection();
            stickerView.setOnClickListener(new EditActivity.StickerClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controls of every photo, sticker and text, but only once at least one item of any
     * kind has been added. itemSelected is left for the caller to set.
     */
    private void refreshSelection() {
        if (hasText || hasShape || hasSticker) {
            clearShapeSelections();
            deselectStickers();
            deselectTexts();
        }
    }

    /**
     * Tapping a text drops any photo selection, closes the opacity slider and hides all controls.
     * It never selects anything for the pickers.
     */
    class TextClickListener implements View.OnClickListener {
        final EditActivity activity;

        TextClickListener(EditActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            itemSelected = false;
            if (opacityMenu.getVisibility() == View.VISIBLE) {
                opacityMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
            }
            refreshSelection();
        }
    }

    /**
     * Handles a tap on a sticker the same way as a tap on a text: the photo selection is cleared
     * and nothing new is selected.
     */
    class StickerClickListener implements View.OnClickListener {
        final EditActivity activity;

        StickerClickListener(EditActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            itemSelected = false;
            if (opacityMenu.getVisibility() == View.VISIBLE) {
                opacityMenu.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
            }
            refreshSelection();
        }
    }

    /**
     * Hides the controls of StickerView children in the sticker layer. Text children are handled
     * by deselectTexts.
     */
    public void deselectStickers() {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            if (stickerLayer.getChildAt(i) instanceof StickerView) {
                ((StickerView) stickerLayer.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Applies effect number position to the selected photo. Its working bitmap is recopied from
     * the unfiltered sourceBitmap and filtered, then stored as the photo's current picture,
     * re-masked with the photo's mask and shown at the slider's opacity.
     */
    class EffectApplyListener implements EffectListAdapter.OnItemClickListener {
        EditActivity activity;

        EffectApplyListener(EditActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(int position) {
            int childId = getSelectedId();
            if (editLayer.getChildCount() == 1) {
                Toast.makeText(activity.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
            } else if (!itemSelected) {
                Toast.makeText(activity.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
            } else if (childId != -1) {
                for (int i = 0; i < ShapeStore.shapes.size(); i++) {
                    if (ShapeStore.shapes.get(i).getId() == childId) {
                        ShapeData shapeData = ShapeStore.shapes.get(i);
                        // The copy is remade only once prepareEffects has created effectSource.
                        // Each copy replaces the last result, so picking effect A and then B shows
                        // B alone, not B over A.
                        if (effectSource != null) {
                            effectSource = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        // Positions 0 to 33 are passed to EffectFragment. A higher position keeps
                        // the unfiltered copy.
                        if (position <= 33) {
                            EffectFragment.applyEffect(position, effectSource);
                        }
                        ShapeStore.shapes.get(i).setCurrent(effectSource);
                        shapedBitmap = createMaskedBitmap(shapeData.getShape(), shapeData.getCurrent());
                        BitmapDrawable dr = new BitmapDrawable(getResources(), shapedBitmap);
                        ImageView finalSelected = shapeData.getImageView();
                        finalSelected.setBackground(null);
                        finalSelected.setBackground(dr);
                        // The seek bar's progress is passed as the drawable's alpha, which
                        // Drawable reads on a 0 to 255 scale.
                        finalSelected.getBackground().setAlpha(opacitySeekBar.getProgress());
                        finalSelected.invalidate();
                        // Drops this screen's references to the finished bitmaps. The drawable
                        // keeps its own reference to what it shows.
                        if (shapedBitmap != null) {
                            shapedBitmap = null;
                            resultBM = null;
                            bitmapMask = null;
                        }
                    }
                }
            }
        }
    }

    class EffectLevelListener implements EffectListAdapter.OnLevelListener {
        EditActivity activity;

        EffectLevelListener(EditActivity activity) {
            this.activity = activity;
        }

        public void onLevel(int level) {
            effectLevel = level;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShapeStore.shapes is static, so clearing it stops the next editing session from starting
        // with old photos counted against the three-photo limit. Everything here is reset only
        // when at least one photo is stored.
        if (ShapeStore.shapes.size() != 0) {
            ShapeStore.shapes.clear();
            frameBitmaps.clear();
            sourceBitmap = null;
            effectSource = null;
            itemSelected = false;
            selectedShapeIndex = 0;
        }
    }

    class DialogConfirmListener implements DialogInterface.OnClickListener {

        final EditActivity activity;

        DialogConfirmListener(EditActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialogInterface, int i) {
            // Controls are hidden first so their handles are not drawn into the captured image.
            activity.clearShapeSelections();
            activity.deselectTexts();
            activity.deselectStickers();
            // The layer is drawn twice: once into the static finalBitmap and once more for the
            // file.
            finalBitmap = captureView(editLayer);
            if (saveBitmap(captureView(editLayer))) {
                // The save screen is started for result 11, and its return finishes this screen in
                // onActivityResult.
                activity.startActivityForResult(new Intent(activity, SaveActivity.class), 11);
            } else {
                ToastUtils.show(getApplicationContext(), R.string.error_went_wrong);
            }
            dialogInterface.dismiss();
            // Called whether or not the file was written.
            MyApplication.onImageSaved();
        }
    }

    class DialogCancelListener implements DialogInterface.OnClickListener {
        final EditActivity activity;

        DialogCancelListener(EditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Draws the view, as currently laid out, into a new ARGB_8888 bitmap of the same size. A view
     * that has not been laid out has width or height 0, which Bitmap.createBitmap rejects with
     * IllegalArgumentException.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder named after the app at the root of
     * external storage, and returns whether the write succeeded.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        dir.mkdirs();
        // The name is a local timestamp down to the second plus .jpg. Two saves within the same
        // second get one name, and FileOutputStream overwrites the first file.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File outFile = new File(dir, fileName);
        outFile.renameTo(outFile);
        String scannedUri = "file://" + path.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        // Set before the write, so it names the intended file even if writing then fails.
        savedImagePath = path.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        Log.d("cache uri=", scannedUri);
        // try-with-resources also closes the stream. Any exception from opening, compressing or
        // broadcasting returns false.
        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The scan broadcast registers the new file with the media store so gallery apps can
            // list it.
            Intent scanFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFile.setData(Uri.fromFile(outFile));
            sendBroadcast(scanFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists frame thumbnails from the activity's frameBitmaps list. The list is shared, not
     * copied, so each row binds against it as it stands at that moment.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        ArrayList<Bitmap> bitmaps;
        Context context;
        final EditActivity activity;


        public FrameAdapter(EditActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
            bitmaps = activity.frameBitmaps;
        }

        public EditActivity.FrameAdapter.FrameViewHolder createHolder(ViewGroup parent, int viewType) {
            return new EditActivity.FrameAdapter.FrameViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false));
        }

        /**
         * position is captured when the row is bound. Tapping the row records it in
         * selectedFrameIndex and shows that frame over the photo.
         */
        public void bindHolder(EditActivity.FrameAdapter.FrameViewHolder holder, int position) {
            holder.image.setImageBitmap(bitmaps.get(position));
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.selectedFrameIndex = position;
                    activity.showFrame(position);
                }
            });


        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            final FrameAdapter owner;

            public FrameViewHolder(FrameAdapter owner, View v) {
                super(v);
                this.owner = owner;
                this.image = v.findViewById(R.id.gallery_frame_imageview);
            }
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((EditActivity.FrameAdapter.FrameViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    /**
     * Lists the mask choices. Tapping one re-masks the selected photo, subject to the same checks
     * as the shape button.
     */
    public class ShapeAdapter extends RecyclerView.Adapter {
        private Context context;
        private Integer[] shapes;
        final EditActivity activity;

        public ShapeAdapter(EditActivity activity, Context context, Integer[] shapeRes) {
            this.activity = activity;
            this.context = context;
            this.shapes = shapeRes;
        }

        public EditActivity.ShapeAdapter.ShapeViewHolder createHolder(ViewGroup parent, int viewType) {
            return new EditActivity.ShapeAdapter.ShapeViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false));
        }

        public void bindHolder(final EditActivity.ShapeAdapter.ShapeViewHolder holder, final int position) {
            holder.image.setImageResource(EditorDrawables.shapeThumbnails[position]);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int selectedShape = activity.getSelectedId();
                        if (editLayer.getChildCount() == 1) {
                            Toast.makeText(activity.getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        } else if (!itemSelected) {
                            Toast.makeText(activity.getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        } else if (selectedShape != -1) {
                            for (int i = 0; i < ShapeStore.shapes.size(); i++) {
                                if (ShapeStore.shapes.get(i).getId() == selectedShape) {
                                    ShapeData shapeData = ShapeStore.shapes.get(i);
                                    // The mask number is read from the holder at tap time, not
                                    // from the bound position. The mask is applied to the photo's
                                    // current picture, so an effect already applied survives the
                                    // change.
                                    ShapeStore.shapes.get(i).setShape(holder.getAdapterPosition());
                                    Bitmap changedShape = createMaskedBitmap(shapeData.getShape(), shapeData.getCurrent());
                                    ImageView finalSelected = shapeData.getImageView();
                                    finalSelected.setBackground(null);
                                    finalSelected.setBackground(new BitmapDrawable(getResources(), changedShape));
                                    finalSelected.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    // Drops the extra references once the new drawable holds the
                                    // result.
                                    if (resultBM != null) {
                                        resultBM = null;
                                        bitmapMask = null;
                                    }
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        class ShapeViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            final ShapeAdapter owner;

            ShapeViewHolder(ShapeAdapter owner, View v) {
                super(v);
                this.owner = owner;
                this.image = v.findViewById(R.id.gallery_shape_imageview);
            }
        }

        @Override
        public int getItemCount() {
            return shapes.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((EditActivity.ShapeAdapter.ShapeViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }


    }

}
