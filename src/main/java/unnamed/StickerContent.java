/*
 * Builds a sticker frame that the user drags, resizes and rotates on the edit screen, while
 * subclasses supply the content view and the opacity panel. One shared touch listener serves both
 * the frame and the bottom-right handle and picks its branch by view tag. The frame follows raw
 * finger deltas, while the handle grows or shrinks the layout size on near-radial moves and sets
 * rotation from the finger's angle around a centre captured at touch-down. Any touch shows the
 * controls again, and a frame touch-down calls hideOpacityMenu on the hosting EditActivity, so the
 * sticker must be created with that activity as its context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import branonia.cutecatphoto.catphotoframe.R;
import branonia.cutecatphoto.catphotoframe.activity.EditActivity;

/**
 * Abstract sticker frame. It wraps the subclass's main view with a border and three 30dp corner
 * controls: scale/rotate at bottom right, delete at top right, and one at top left that calls
 * showOpacityPanel.
 */
public
abstract
class StickerContent extends FrameLayout
{
    private BorderView borderView;
    private ImageView scaleView, deleteView, opacityView;
    /**
     * Assigned only after initViews returns; the touch listener reads it and casts it to
     * EditActivity.
     */
    private Context context;

    /**
     * Called once, from the constructor through initViews, before any subclass field initializer
     * or constructor body has run, so the returned view cannot depend on them. It fills the frame
     * inside the 30dp margin.
     */
    protected
    abstract
    View getMainView();

    public
    StickerContent( Context context )
    {
        super(context);
        // Runs before the context field is assigned, so initViews uses getContext(), which
        // super(context) has already set.
        initViews(context);
        this.context = context;
    }

    private
    void initViews( Context context )
    {
        this.borderView = new BorderView(context);
        this.scaleView = new ImageView( context );
        this.deleteView = new ImageView( context );
        this.opacityView = new ImageView( context );

        this.scaleView.setImageResource( R.drawable.ic_resize_shape );
        this.deleteView.setImageResource( R.drawable.ic_delete_shape );
        this.opacityView.setImageResource( R.drawable.ic_opacity_shape );

        // The touch listener branches on "DraggableViewGroup" and "iv_scale"; changing either tag
        // stops dragging or resizing.
        this.setTag( "DraggableViewGroup" );
        this.borderView.setTag( "iv_border" );
        this.scaleView.setTag( "iv_scale" );
        this.deleteView.setTag( "iv_delete" );
        this.opacityView.setTag( "iv_flip" );

        // The margin matches the 30dp control size, so content and border sit inward and the
        // corner controls overlap their corners. At densityDpi 480, 30dp is 90px and 100dp is
        // 300px.
        int margin = this.dpToPx( 30, getContext());
        int height = this.dpToPx( 100, getContext());
        // The sticker starts as a 100dp square centred in its FrameLayout parent; resizing later
        // changes these same params.
        LayoutParams layoutParamsSticker =
                new LayoutParams( height, height );
        layoutParamsSticker.gravity = Gravity.CENTER;

        LayoutParams layoutParamsMainView =
                new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        layoutParamsMainView.setMargins(margin,margin,margin,margin);

        LayoutParams layoutParamsBorderView =
                new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        layoutParamsBorderView.setMargins( margin, margin, margin, margin );

        LayoutParams layoutParamsScale =
                new LayoutParams( dpToPx( 30, getContext() ), dpToPx( 30, getContext() ) );
        layoutParamsScale.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        LayoutParams layoutParamsDelete =
                new LayoutParams( dpToPx( 30, getContext() ), dpToPx( 30, getContext() ) );
        layoutParamsDelete.gravity = Gravity.TOP | Gravity.RIGHT;
        LayoutParams layoutParamsOpacity =
                new LayoutParams( dpToPx( 30, getContext() ), dpToPx( 30, getContext() ) );
        layoutParamsOpacity.gravity = Gravity.TOP | Gravity.LEFT;

        this.setLayoutParams( layoutParamsSticker );

        // Adds the view to the layout
        this.addView( getMainView(), layoutParamsMainView );
        // Children added later draw on top, so the border covers the content and the three
        // controls sit above both.
        this.addView( this.borderView, layoutParamsBorderView );
        this.addView( this.scaleView, layoutParamsScale );
        this.addView( this.deleteView, layoutParamsDelete );
        this.addView( this.opacityView, layoutParamsOpacity );

        // Set touch and click listeners
        this.setOnTouchListener( touchListener );
        // The frame and the scale handle share one listener; delete and the top-left control use
        // click listeners instead.
        this.scaleView.setOnTouchListener( touchListener );
        this.deleteView.setOnClickListener( new OnClickListener()
        {
            @Override
            public
            void onClick( View v )
            {
                // A second tap after the sticker has been detached finds no parent and does
                // nothing.
                if ( StickerContent.this.getParent() != null )
                {
                    ( (ViewGroup) StickerContent.this.getParent() ).removeView( StickerContent.this );
                }
            }
        } );
        this.opacityView.setOnClickListener( new OnClickListener()
        {
            @Override
            public
            void onClick( View v )
            {
                StickerContent.this.showOpacityPanel();
            }
        } );
    }

    protected
    void onDraw( Canvas canvas )
    {
        super.onDraw(canvas);
    }


    private
    double distanceBetween( double x1, double y1, double x2, double y2 )
    {
        // Plain Euclidean distance; the order of the points does not matter.
        return Math.sqrt( Math.pow( y2 - y1, 2 ) + Math.pow( x2 - x1, 2 ) );
    }

    /**
     * Gesture state kept between touch events; -1 marks "not yet set".
     */
    private float startViewX = -1, startViewY = -1;
    /**
     * Reset to the latest touch point after each resize move, so during a gesture it holds the
     * previous event's raw position.
     */
    private float startRawX = -1, startRawY = -1;
    private double startWidth = -1, startHeight = -1;
    private float previousRawX = -1, previousRawY = -1;
    private float currentRawX = -1, currentRawY = -1;
    /**
     * The sticker's centre in screen coordinates, fixed at the handle's ACTION_DOWN and used for
     * the whole gesture.
     */
    private double centerX;
    private double centerY;
    /**
     * Last raw finger position while dragging the frame.
     */
    private float dragLastX = -1;
    private float dragLastY = -1;

    private OnTouchListener touchListener = new OnTouchListener()
    {
        @Override
        public
        boolean onTouch( View view, MotionEvent event )
        {
            // Any touch on the frame or the handle makes the controls visible again, even after
            // hideControls.
            showControls();

            if( view.getTag().equals( "DraggableViewGroup" ) )
            {
                switch ( event.getAction() )
                {
                    // The next line casts context to EditActivity and throws ClassCastException
                    // for any other context.
                    case MotionEvent.ACTION_DOWN:
                        ( (EditActivity) context ).hideOpacityMenu();
                        Log.v( "com.knef.StickerView1", "sticker view action down" );

                        // Raw screen coordinates stay fixed while the view moves; coordinates
                        // local to the view would shift with each setX and make the drag jitter.
                        dragLastX = event.getRawX();
                        dragLastY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.v( "com.knef.StickerView1", "sticker view action move" );

                        // The step since the last event; from (200, 300) to (215, 290) the sticker
                        // moves by +15, -10.
                        float x = event.getRawX() - dragLastX;
                        float y = event.getRawY() - dragLastY;

                        setX( getX() + x );
                        setY( getY() + y );

                        // Updating the reference makes the next move apply only its own increment,
                        // not the total since touch-down.
                        dragLastX = event.getRawX();
                        dragLastY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v( "com.knef.StickerView1", "sticker view action up" );
                        break;
                }
            }
            else if( view.getTag().equals( "iv_scale" ) )
            {
                switch ( event.getAction() )
                {
                    case MotionEvent.ACTION_DOWN:
                        Log.v( "com.knef.StickerView1", "iv_scale action down" );

                        /*================ Scaling and rotation variables =============*/

                        startViewX = getX();
                        startViewY = getY();

                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        startWidth = getLayoutParams().width;
                        startHeight = getLayoutParams().height;

                        previousRawX = event.getRawX();
                        previousRawY = event.getRawY();

                        // Rotation pivots on the view's centre by default, so the unrotated box
                        // still gives the visual centre. Only this view's and its parent's
                        // positions are added, plus the status bar height below, and no other
                        // ancestor's offset.
                        centerX = getX() + ( (View)getParent() ).getX() + (float)getWidth()/2;
                        double statusBarHeight = 0;
                        // Looks up the platform's status_bar_height by name. An identifier of 0
                        // means not found, and the height then stays 0.
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                        }
                        centerY = getY() + ( (View)getParent() ).getY() + statusBarHeight + (float)getHeight()/2;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.v( "com.knef.StickerView1", "iv_scale action move" );

                        currentRawX = event.getRawX();
                        currentRawY = event.getRawY();

                        //=================== Calculate angle difference ================
                        double moveAngle = Math.atan2(event.getRawY() - startRawY, event.getRawX() - startRawX);
                        // moveAngle is the finger's direction since the previous event, and
                        // radiusAngle is the direction from the centre to the previous point. An
                        // angle_diff near 0 means an outward radial move, and near 180 an inward one.
                        double radiusAngle = Math.atan2(startRawY - centerY, startRawX - centerX);

                        // The absolute difference is converted to degrees and folded into 0..180.
                        // For example, moveAngle 170° and radiusAngle -170° differ by 340, which
                        // becomes 20.
                        double angle_diff = Math.abs(moveAngle - radiusAngle) * 180 / Math.PI;
                        if (angle_diff > 180) {
                            angle_diff = 360 - angle_diff;
                        }

                        Log.v("com.knef.StickerView1", "angle_diff: " + angle_diff);

                        // Distance from the centre to the previous point and to the new point; an
                        // increase means the finger moved outward.
                        double initialDistance = distanceBetween(centerX, centerY, startRawX, startRawY);
                        double currentDistance = distanceBetween(centerX, centerY, event.getRawX(), event.getRawY());
                        // The minimum is 100dp, and shrinking goes on only while both sides exceed
                        // half of it (150px at 480dpi). One step can still end below that, because
                        // the whole step is subtracted once the check passes.
                        int minSize = StickerContent.dpToPx( 100, getContext() );

                        // Only moves within 25° of the line through the centre resize. A sideways
                        // move only rotates, through the code below.
                        if                  ( currentDistance > initialDistance && ( angle_diff < 25 || Math.abs(angle_diff - 180) < 25 ) )
                        {
                            // The step is the larger absolute axis change, rounded. With dx 12.4
                            // and dy -7 it is 12, and width and height each grow by 12px, so their
                            // difference stays the same.
                            double diff_x = Math.abs(event.getRawX() - startRawX);

                            double diff_y = Math.abs(event.getRawY() - startRawY);
                            double max = Math.max(diff_x, diff_y);

                            max = Math.round(max);

                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            // Compound assignment narrows the double sum back to int implicitly.
                            layoutParams.width += max;
                            layoutParams.height += max;
                            onScaleChanged(true);
                        }
                        else if ( currentDistance < initialDistance && ( angle_diff < 25 || Math.abs(angle_diff - 180) < 25 ) )
                        {
                            int widthStick = getLayoutParams().width;
                            int heightStick = getLayoutParams().height;
                            if ( widthStick > minSize/2 && heightStick > minSize/2 )
                            {
                                double diff_x = Math.abs(event.getRawX() - startRawX);

                                double diff_y = Math.abs(event.getRawY() - startRawY);
                                double max = Math.max(diff_x, diff_y);

                                max = Math.round(max);

                                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                                layoutParams.width -= max;
                                layoutParams.height -= max;
                                onScaleChanged(false);
                            }
                        }

                        //======================== Rotation =====================================
                        double angle = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX) * 180 / Math.PI;

                        Log.v("com.knef.StickerView1", "log angle: " + angle);

                        // atan2 gives the finger's angle around the centre in degrees, -180 to
                        // 180, with y pointing down. The handle starts at the bottom-right corner,
                        // 45° on a square, so subtracting 45 makes that start pose rotation 0. A
                        // finger straight below the centre gives 90 - 45 = 45.
                        setRotation((float) angle - 45);
                        Log.v("com.knef.StickerView1", "getRotation(): " + getRotation());
                        onRotationChanged();

                        previousRawX = currentRawX;
                        previousRawY = currentRawY;

                        // The new point becomes the reference for the next move's direction and
                        // initial distance.
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        // requestLayout applies the changed LayoutParams size; postInvalidate
                        // redraws the frame.
                        postInvalidate();
                        requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v( "com.knef.StickerView1", "iv_scale action up" );
                        break;
                }
            }

            // Returning true consumes the event, so this listener keeps receiving the rest of the
            // gesture's MOVE and UP events.
            return true;
        }
    };

    /**
     * Called when the top-left control is clicked.
     */
    public abstract
    void showOpacityPanel();

    /**
     * Empty hook called once per resize step: true after growing, false after shrinking.
     */
    protected
    void onScaleChanged( boolean increased )
    {

    }

    /**
     * Empty hook called on every handle move, after the new rotation is set.
     */
    protected
    void onRotationChanged()
    {

    }

    /**
     * INVISIBLE keeps the controls' layout space, unlike the GONE used by setControlsVisibility.
     */
    public
    void setControlItemsHidden( boolean isHidden )
    {
        if( isHidden )
        {
            this.borderView.setVisibility( View.INVISIBLE );
            this.scaleView.setVisibility( View.INVISIBLE );
            this.deleteView.setVisibility( View.INVISIBLE );
            this.opacityView.setVisibility( View.INVISIBLE );
        } else
        {
            this.borderView.setVisibility( View.VISIBLE );
            this.scaleView.setVisibility( View.VISIBLE );
            this.deleteView.setVisibility( View.VISIBLE );
            this.opacityView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Same result as setControlItemsHidden(true).
     */
    public
    void hideControls()
    {
        this.borderView.setVisibility( View.INVISIBLE );
        this.scaleView.setVisibility( View.INVISIBLE );
        this.deleteView.setVisibility( View.INVISIBLE );
        this.opacityView.setVisibility( View.INVISIBLE );
    }

    public
    void showControls()
    {
        this.borderView.setVisibility( View.VISIBLE );
        this.scaleView.setVisibility( View.VISIBLE );
        this.deleteView.setVisibility( View.VISIBLE );
        this.opacityView.setVisibility( View.VISIBLE );
    }

    /**
     * Lets subclasses reach the top-left control, for example to position the opacity panel.
     */
    protected
    View getOpacityView()
    {
        return this.opacityView;
    }

    private static
    int dpToPx( float valueInDp, Context context )
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels = dp × densityDpi / 160, truncated toward zero; 30dp at 320dpi gives 60px.
        return (int) ( valueInDp * ( metrics.densityDpi / 160f ) );
    }

    public
    void setControlsVisibility( boolean isVisible )
    {
        // GONE removes the controls from layout and touch handling; the content keeps its 30dp
        // margins, so it does not move.
        if( !isVisible )
        {
            this.borderView.setVisibility( View.GONE );
            this.deleteView.setVisibility( View.GONE );
            this.opacityView.setVisibility( View.GONE );
            this.scaleView.setVisibility( View.GONE );
        } else
        {
            this.borderView.setVisibility( View.VISIBLE );
            this.deleteView.setVisibility( View.VISIBLE );
            this.opacityView.setVisibility( View.VISIBLE );
            this.scaleView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Draws a white 6px stroked rectangle around the content area.
     */
    class BorderView extends View
    {
        public BorderView( Context context )
        {
            super(context);
        }

        protected
        void onDraw( Canvas canvas )
        {
            super.onDraw(canvas);
            FrameLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();

            Log.v( "com.knef.StickerView1", "params.leftMargin: " + params.leftMargin );

            Rect rect = new Rect();
            // getLeft and the other bounds are in parent coordinates, so subtracting the margins
            // yields the view's own bounds in local canvas coordinates. With a 300px frame and
            // 90px margins the view spans 90..210, and the rect is 0,0 to 120,120.
            rect.left = this.getLeft() - params.leftMargin;
            rect.top = this.getTop() - params.topMargin;
            rect.right = this.getRight() - params.rightMargin;
            rect.bottom = this.getBottom() - params.bottomMargin;

            Paint paint = new Paint();
            paint.setStrokeWidth( 6 );
            paint.setColor( Color.WHITE );
            paint.setStyle( Paint.Style.STROKE );

            canvas.drawRect( rect, paint );
        }
    }
}
