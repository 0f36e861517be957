/*
 * Decodes a bitmap from the app's assets at "directoryName/assetName" and returns it. It returns
 * null after printing the stack trace when opening or reading throws an IOException. The context,
 * descriptor and stream live in static fields that every call overwrites, so calls running at the
 * same time share them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Silences the lint warning about holding a Context in a static field.
 */
@SuppressLint("StaticFieldLeak")
public class AssetBitmapLoader
{
    private static Context context;
    private static FileInputStream inputStream;
    private static AssetFileDescriptor assetFd;

    public static
    Bitmap loadBitmap( Context context, String assetName, String directoryName )
    {
        AssetBitmapLoader.context = context;
        Bitmap bitmap = null;

        try
        {
            // openFd works only on assets stored uncompressed. For a compressed asset it throws
            // FileNotFoundException, an IOException, so the method returns null.
            assetFd = AssetBitmapLoader.context.getAssets().openFd( directoryName + "/" + assetName );
            inputStream = assetFd.createInputStream();
            // decodeStream also returns null when the data is not a decodable image, so null does
            // not always mean an IOException.
            bitmap = BitmapFactory.decodeStream( inputStream, null, null );
            inputStream.close();
            assetFd.close();

            return bitmap;
        } catch ( IOException ex )
        {
            ex.printStackTrace();
            return null;
        }
    }
}
