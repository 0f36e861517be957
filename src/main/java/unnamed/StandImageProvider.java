/*
 * Loads the stand image for a zero-based index from assets as standImage/img<index+1>.jpg (index 0
 * gives img1.jpg), returning null if loading fails or throws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class StandImageProvider
{
    Context context;
    public StandImageProvider( Context context )
    {
        this.context = context;
    }

    public Bitmap loadStandImage( int index )
    {
        try
        {
            return AssetBitmapLoader.loadBitmap( context, "img" + ( index + 1 ) + ".jpg", "standImage" );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            return null;
        }
    }
}
