/*
 * Implements a draggable, scalable and rotatable image overlay with four corner controls. The
 * constructor inflates the clipart layout into itself, sizes it 350 by 350 pixels, puts its
 * top-left corner at the screen centre and wires the listeners. Dragging, scaling and rotating all
 * edit the one layoutParams object and reuse dragOffsetX/dragOffsetY for their own start values,
 * so each gesture needs its ACTION_DOWN before its MOVE events give sensible results. While frozen
 * is set, the gesture handlers, delete, the opacity button, setOpacity and setColor change
 * nothing. Opacity is driven by an outside seek bar, shown after the other editor panels are
 * hidden.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import branonia.cutecatphoto.catphotoframe.R;

public class StickerView extends RelativeLayout {

	ImageButton deleteButton, rotateButton, scaleButton, opacityButton;
	LinearLayout navigationPanel, opacityPanel, shapePanel, framePanel, effectPanel;
	/**
	 * Shared start values: for a drag, the finger's offset from the top-left margin; for scaling,
	 * the raw touch point at ACTION_DOWN; for rotating, the start vector from the pivot with y
	 * pointing up.
	 */
	int dragOffsetX, dragOffsetY;
	Drawable background;
	int progress = 0;
	/**
	 * Centre of the sticker in parent coordinates, captured at the start of a rotation.
	 */
	int pivotX, pivotY;
	float startRotation;
	/**
	 * Size and margins captured when a scale gesture starts, so each MOVE is measured from that
	 * snapshot rather than compounding.
	 */
	int startWidth, startHeight, startTopMargin, startLeftMargin;
	/**
	 * Shared by all gestures; the scale and rotate handlers re-read it from the view before use.
	 */
	RelativeLayout.LayoutParams layoutParams;
	RelativeLayout selfView, parentLayout;
	ImageView clipartImage, previewImage;
	SeekBar opacitySeekBar;
	Context context;
	public LayoutInflater inflater;
	/**
	 * When true, edits are ignored, but touching the body still shows the controls.
	 */
	boolean frozen = false;
	float scale = 1;

	public StickerView(Context context, Drawable background,
					   SeekBar opacitySeekBar, LinearLayout navigationPanel,
					   LinearLayout opacityPanel, LinearLayout shapePanel,
					   LinearLayout framePanel, LinearLayout effectPanel) {
		super(context);

		this.context = context;
		selfView = this;
		this.background = background;
		this.opacitySeekBar = opacitySeekBar;
		this.navigationPanel = navigationPanel;
		this.opacityPanel = opacityPanel;
		this.shapePanel = shapePanel;
		this.framePanel = framePanel;
		this.effectPanel = effectPanel;
		dragOffsetX = dragOffsetY = pivotX = pivotY = 0;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.clipart, this,true);
		deleteButton = findViewById(R.id.del);
		rotateButton = findViewById(R.id.rotate);
		scaleButton = findViewById(R.id.sacle);
		opacityButton = findViewById(R.id.opacity);
		previewImage = findViewById(R.id.image);
		layoutParams = new RelativeLayout.LayoutParams(350, 350);


		//place the clipart's top-left corner at the screen centre
		DisplayMetrics dm = new DisplayMetrics();

		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		layoutParams.leftMargin = screenWidth/2;
		layoutParams.topMargin = screenHeight/2;
		selfView.setLayoutParams(layoutParams);

		clipartImage = findViewById(R.id.clipart);
		// The sticker drawable is set as the background, so the opacity seek bar, getOpacity and
		// setColor all act on the background.
		clipartImage.setBackgroundDrawable(background);
		// Tag 0 marks no colour chosen yet; setColor replaces it with the chosen colour.
		clipartImage.setTag(0);
		setOnTouchListener(new DragTouchListener());
		scaleButton.setOnTouchListener(new ScaleTouchListener());
		rotateButton.setOnTouchListener(new RotateTouchListener());
		deleteButton.setOnClickListener(new DeleteButtonListener());
		opacityButton.setOnClickListener(new OpacityButtonListener());

	}

	/**
	 * Moves the sticker by changing its margins so it follows the finger, and raises it above its
	 * siblings.
	 */
	class DragTouchListener implements OnTouchListener {

		final GestureDetector gestureDetector = new GestureDetector(context,
				new DoubleTapIgnorer());

		@Override
		public boolean onTouch(View v, MotionEvent event) {// xu li bang tay
			showControls();
			if (!frozen) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selfView.invalidate();
						gestureDetector.onTouchEvent(event);
						selfView.bringToFront();
						selfView.performClick();
						// Offset example: finger at raw x 600 with leftMargin 540 gives 60; a
						// later move to 700 sets leftMargin to 640.
						dragOffsetX = (int) (event.getRawX()
								- layoutParams.leftMargin);
						dragOffsetY = (int) (event.getRawY()
								- layoutParams.topMargin);
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						final int left = (int) event.getRawX();
						final int top = (int) event.getRawY();
						parentLayout = (RelativeLayout) getParent();
						// At least a third of the sticker stays inside the parent: for width 300
						// the new left margin must be above -200 and below parentWidth - 100. Each
						// axis is checked on its own, so a move out of bounds on one axis still
						// moves the other.
						if (left - dragOffsetX > -(selfView.getWidth() * 2 / 3)
								&& left - dragOffsetX < parentLayout.getWidth()
								- selfView.getWidth() / 3)
							layoutParams.leftMargin = left - dragOffsetX;
						if (top - dragOffsetY > -(selfView.getHeight() * 2 / 3)
								&& top - dragOffsetY < parentLayout.getHeight()
								- selfView.getHeight() / 3)
							layoutParams.topMargin = top - dragOffsetY;
						// Right and bottom margins are reset from a resource integer on every
						// move.
						layoutParams.rightMargin = context.getResources().getInteger(
								R.integer.layout_group_margin);
						layoutParams.bottomMargin = context.getResources().getInteger(
								R.integer.layout_group_margin);

						selfView.setLayoutParams(layoutParams);
						break;
				}
			}
			// Returning true on every event keeps the MOVE and UP events of the gesture coming to
			// this listener.
			return true;
		}

		/**
		 * Its double-tap handler returns false, and the detector is fed only ACTION_DOWN events.
		 */
		class DoubleTapIgnorer extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}
		}

	}

	/**
	 * Resizes symmetrically about the centre from the scale handle, measuring the drag along the
	 * sticker's own rotated axes.
	 */
	class ScaleTouchListener implements OnTouchListener {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (frozen)
				return frozen;

			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();
			layoutParams = (RelativeLayout.LayoutParams) selfView
					.getLayoutParams();
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					break;

				case MotionEvent.ACTION_DOWN:
					selfView.invalidate();
					dragOffsetX = rawX;
					dragOffsetY = rawY;
					startWidth = selfView.getWidth();
					startHeight = selfView.getHeight();
					startLeftMargin = layoutParams.leftMargin;
					startTopMargin = layoutParams.topMargin;

					break;
				case MotionEvent.ACTION_MOVE:
					// Angle of the drag vector in degrees, moved into 0–360.
					float initialRawAngle = (float) Math
							.toDegrees(Math.atan2(rawY - dragOffsetY, rawX
									- dragOffsetX));
					if (initialRawAngle < 0)
						initialRawAngle += 360;

					int deltaX = rawX - dragOffsetX;
					int deltaY = rawY - dragOffsetY;

					double deltaHypotenuse = Math.sqrt(deltaX * deltaX
							+ deltaY * deltaY);

					// Subtracting the view rotation projects the drag onto the sticker's axes.
					// Example at rotation 0, drag (30, 40): length 50, angle about 53.13°, newdX
					// 30, newdY 40.
					int newdX = (int) (deltaHypotenuse * Math.cos(Math
							.toRadians(initialRawAngle
									- selfView.getRotation())));
					int newdY = (int) (deltaHypotenuse *
							Math.sin(Math.toRadians(initialRawAngle - selfView.getRotation())));

					// Both sides grow, so the delta is doubled, and the margin moves back by one
					// delta to keep the centre fixed: a drag of 30 adds 60 to the width and moves
					// leftMargin left by 30.
					int finalNewWidth = newdX * 2 + startWidth;
					int finalNewHeight = newdY * 2 + startHeight;

					// Width must exceed 160 and height 150; an axis that would fall to or below
					// its limit is left unchanged, apart from the other axis.
					if (finalNewWidth > 160) {
						layoutParams.width = finalNewWidth;
						layoutParams.leftMargin = startLeftMargin - newdX;

					}
					if (finalNewHeight > 150) {
						layoutParams.height = finalNewHeight;
						layoutParams.topMargin = startTopMargin - newdY;
					}

					selfView.setLayoutParams(layoutParams);
					// Fires any long-click listener after each resize step.
					selfView.performLongClick();
					break;

			}

			return true;
		}
	}

	/**
	 * Rotates the sticker about its centre by the angle the finger sweeps around the pivot, added
	 * to the rotation it had at ACTION_DOWN.
	 */
	class RotateTouchListener implements OnTouchListener {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (frozen)
				return frozen;
			layoutParams = (RelativeLayout.LayoutParams) selfView.getLayoutParams();

			parentLayout = (RelativeLayout) getParent();

			int[] parentLocation = new int[2];
			parentLayout.getLocationOnScreen(parentLocation);

			// Converts the raw touch point to parent coordinates so it can be compared with the
			// margins.
			final int left = (int) event.getRawX() - parentLocation[0];
			final int top = (int) event.getRawY() - parentLocation[1];

			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					break;

				case MotionEvent.ACTION_DOWN:
					selfView.invalidate();
					startRotation = selfView.getRotation();
					pivotX = layoutParams.leftMargin + getWidth() / 2;
					pivotY = layoutParams.topMargin + getHeight() / 2;
					dragOffsetX = left-pivotX;
					// The y difference is taken as pivot minus touch, so y points up for atan2.
					dragOffsetY = pivotY -top;
					break;

				case MotionEvent.ACTION_MOVE:

					double initialRawAngle = Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX));
					// The start angle minus the current angle gives clockwise degrees, matching
					// setRotation. Example: start vector (100, 0) is 0°; finger straight below the
					// pivot gives atan2(-100, 0) = -90°, so the result is 90, a quarter turn
					// clockwise.
					int finalAngle = (int) (initialRawAngle - Math.toDegrees(Math.atan2(pivotY-top, left-pivotX)));
					if (finalAngle < 0)
						finalAngle += 360;
					selfView.setRotation((finalAngle+startRotation)%360);
			}

			return true;
		}
	}

	/**
	 * Clicks the parent first, then detaches this sticker from it.
	 */
	class DeleteButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!frozen) {
				parentLayout = (RelativeLayout) getParent();
				parentLayout.performClick();
				parentLayout.removeView(selfView);
			}
		}
	}

	/**
	 * Hides the other four panels, shows the opacity panel and installs a new listener on the
	 * shared seek bar, replacing any earlier one so the bar now drives this sticker.
	 */
	class OpacityButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!frozen) {
				navigationPanel.setVisibility(View.GONE);
				shapePanel.setVisibility(View.GONE);
				framePanel.setVisibility(View.GONE);
				effectPanel.setVisibility(View.GONE);
				opacityPanel.setVisibility(View.VISIBLE);
				opacitySeekBar
						.setOnSeekBarChangeListener(new OpacitySeekListener());
			}

		}

		class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// The progress value goes straight into Drawable.setAlpha, whose range is 0–255.
				StickerView.this.progress = progress;
				clipartImage.getBackground().setAlpha(
						StickerView.this.progress);

			}

		}
	}
	public ImageView getImageView() {
		return clipartImage;
	}
	/**
	 * Reads the background alpha that the seek listener sets.
	 */
	public float getOpacity() {
		return clipartImage.getBackground().getAlpha();
	}
	public void setOpacity(int alpha) {
		if (!frozen) {
			Log.e("freeze", "" + frozen);
			clipartImage.getDrawable().setAlpha(alpha);
		}
	}
	/**
	 * Each colour channel becomes the average of R, G and B (weight 0.33 each) plus the chosen
	 * colour's channel as an offset, giving a tinted greyscale; alpha is unchanged. Results are
	 * clamped to 255, so a grey value of 100 with red 200 gives red 255.
	 */
	public void setColor(int color) {
		if (!frozen) {
			clipartImage.getBackground()
					.setColorFilter(
							new ColorMatrixColorFilter(new float[] { 0.33f,
									0.33f, 0.33f, 0, Color.red(color), 0.33f,
									0.33f, 0.33f, 0, Color.green(color), 0.33f,
									0.33f, 0.33f, 0, Color.blue(color), 0, 0, 0,
									1f, 0 }));
			clipartImage.setTag(color);
			selfView.performLongClick();
		}
	}

	public void setFreeze(boolean freeze) {
		frozen = freeze;
	}


	/**
	 * INVISIBLE rather than GONE keeps the controls' space, so the layout does not move when they
	 * are hidden.
	 */
	public void hideControls() {
		deleteButton.setVisibility(View.INVISIBLE);
		rotateButton.setVisibility(View.INVISIBLE);
		scaleButton.setVisibility(View.INVISIBLE);
		previewImage.setVisibility(View.INVISIBLE);
		opacityButton.setVisibility(View.INVISIBLE);

	}

	public void showControls() {
		deleteButton.setVisibility(View.VISIBLE);
		rotateButton.setVisibility(View.VISIBLE);
		scaleButton.setVisibility(View.VISIBLE);
		previewImage.setVisibility(View.VISIBLE);
		opacityButton.setVisibility(View.VISIBLE);

	}
}
