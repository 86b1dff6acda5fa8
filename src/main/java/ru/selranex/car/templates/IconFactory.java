/*
 * Resolves icon names and resource ids into CarIcon objects for the templates. The name "AppIcon"
 * loads the launcher icon through the package manager and turns it into a bitmap. Any other name
 * is looked up in BitmapCache. Resource names are resolved to drawable ids and wrapped directly.
 * Failures are logged and give null, so callers can leave the icon unset.
 */
package ru.selranex.car.templates;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.car.app.CarContext;
import androidx.car.app.model.CarIcon;
import androidx.core.graphics.drawable.IconCompat;

import ru.selranex.logging.Log;
import ru.selranex.qsdk.BitmapCache;

public class IconFactory
{
    private static final String TAG = "Grym/Car/T/IconF";
    public static final String ID_APP_ICON = "AppIcon";

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    private static Bitmap drawableToBitmap ( Drawable drawable ) throws Throwable {

        if ( drawable instanceof BitmapDrawable )
            return ((BitmapDrawable) drawable).getBitmap();

        // Bitmap.createBitmap throws for non-positive sizes, for example when a drawable has no
        // intrinsic size. getApplicationIcon catches that and returns null.
        final var bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
        final var canvas = new Canvas( bitmap );
        drawable.setBounds( 0,0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw( canvas );

        return bitmap;
    }

    @SuppressLint("WrongThread")
    public static CarIcon get( CarContext context, int resourceId )
    {
        final var iconCompat = IconCompat.createWithResource( context, resourceId );
        return new CarIcon.Builder( iconCompat ).build();
    }

    private static CarIcon getApplicationIcon( CarContext context )
    {
        try
        {
            final var packageManage = context.getPackageManager();
            final var appIcon = packageManage.getApplicationIcon( context.getPackageName() );
            final var bitmap = drawableToBitmap( appIcon );

            final var icon = IconCompat.createWithBitmap( bitmap );
            return new CarIcon.Builder( icon ).build();
        }
        catch ( Throwable e ) { Log.e( TAG, "getApplicationIcon exception: ", e ); }
        return null;
    }


    static public CarIcon getByResourceName( CarContext context, String resource_name )
    {
        if ( resource_name == null || resource_name.isEmpty() )
        {
            Log.e( TAG, "getByResourceName(): name cannot be empty" );
            return null;
        }

        // getIdentifier returns 0 when no drawable with that name exists in this package, which
        // the check below treats as a failure.
        final var resId = context.getResources().getIdentifier( resource_name, "drawable",context.getPackageName() );
        if ( resId == 0 )
        {
            Log.e( TAG, "getByResourceName(): invalid resource name " + resource_name );
            return null;
        }

        return get(context, resId);
    }


    public static CarIcon get( CarContext context, String name )
    {
        if ( name == null || name.isEmpty() || context == null )
            return null;

        try
        {
            // "AppIcon" is matched before the cache, so it always means the launcher icon.
            if ( name.equals(ID_APP_ICON ) )
                 return getApplicationIcon( context );


            final var id = name;

            // Every other name is used unchanged as the BitmapCache key. A miss is logged and
            // returns null.
            final var bitmap = BitmapCache.get( id );
            if ( bitmap != null )
            {
                final var icon = IconCompat.createWithBitmap( bitmap );
                return new CarIcon.Builder( icon ).build();
            }

            Log.e( TAG, "No such icon id: \"" + id + "\"");
        }
        catch ( Throwable e ) { Log.e( TAG, "Exception in get(): ", e ); }

        return null;
    }


}
