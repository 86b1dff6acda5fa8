/*
 * Shared helpers for car templates that turn raw JSON values into display text. Metre counts are
 * rounded to coarse steps and wrapped as Distance or DistanceSpan values. Place cards get a
 * one-line CarText whose variants depend on the host API level and on whether the place is closed.
 * Titles fall back to the application label, which is loaded once and cached in a static field.
 */
package ru.selranex.car.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.DurationSpan;
import androidx.car.app.model.ForegroundCarColorSpan;

import org.json.JSONObject;

import ru.selranex.car.CarService;
import ru.selranex.logging.Log;

public class Helper
{
    private static final String TAG = "Grym/Car/T/Helper";


    private static final int M_FIFTY_LIMIT = 500;
    private static final int M_HUNDRED_LIMIT = 1000;
    private static final int KM_HALF_LIMIT = 3000;
    /**
     * Set by the first successful getApplicationName call and reused by later calls.
     */
    static String mAppName;

    private static final int M_TEN_LIMIT = 50;

    /**
     * Rounds metres to a step that grows with distance: 7→10, 34→30, 45→50, 130→150 (155/50=3),
     * 1249→1200 (1299/100=12). Zero and negative input give 0.
     */
    public static int approximateDistance( int distance )
    {
        if (distance <= 0)
             return 0;

        if (distance <= 10) return 10;

        if (distance <= M_TEN_LIMIT)
             return ((distance + 5) / 10) * 10;

        if ( distance <= M_FIFTY_LIMIT )
             return ((distance + 25) / 50) * 50;

        return ((distance + 50) / 100) * 100;
    }

    public static CarText createCardGeneralInfoLine(final CarContext context,
                                             @NonNull final JSONObject object )
    {
        /*
         *  An open place shows its address and/or sub-title.
         *  A closed place shows its work status first, followed by sub-title and/or address when supported.
         */
        boolean isClosed = object.optBoolean("IsClosed");
        // optString returns "" for missing keys, so the emptiness checks below decide each case.
        var sub_title = object.optString( "Subtitle" );
        var address = object.optString( "Address" );

        if ( !isClosed )
        {
            // On API level 2 and up with an address, the full text is "subtitle, address", and the
            // subtitle alone is added as a shorter variant. Example: "A" and "B" give "A, B", then
            // "A".
            if ( CarService.isLevelSupported( context, 2 ) )
            {
                if ( address != null && !address.isEmpty() )
                {
                    final var address_string = ( sub_title == null || sub_title.isEmpty() ) ? address : sub_title + ", " + address;
                    final var builder = new CarText.Builder(address_string);

                    if ( sub_title != null && !sub_title.isEmpty() )
                        builder.addVariant(sub_title);

                    return builder.build();
                }
            }

            // Below level 2, or with no address, only a non-empty subtitle is shown. An open place
            // with neither value yields null.
            if ( sub_title != null && !sub_title.isEmpty() )
                return new CarText.Builder(sub_title).build();
        }
        else
        {
            var workStatus = object.optString( "WorkStatus" );
            if (workStatus == null || workStatus.isEmpty())
            {
                Log.e( TAG, "Empty workStatus for a 'closed' object!" );
                return null;
            }

            @SuppressLint("ResourceAsColor")
            var txt = new SpannableString( workStatus );
            // The whole work status is coloured red and leads every variant built below.
            txt.setSpan( ForegroundCarColorSpan.create( CarColor.RED ), 0, workStatus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

            if ( CarService.isLevelSupported( context, 2 ) && (((sub_title != null) && !sub_title.isEmpty()) || (address != null && !address.isEmpty())) )
            {
                final var curString  = new StringBuilder();
                final var curString2 = new StringBuilder();

                // curString collects "subtitle, address" and curString2 collects only the first
                // available one. With just one of the two values, both strings are equal.
                if ( sub_title != null && !sub_title.isEmpty() ){
                    curString.append( sub_title );
                    curString2.append( sub_title );
                 }
                 else{
                     curString.append( "" );
                     curString2.append( "" );
                 }

                 if ( address != null && !address.isEmpty() )
                 {
                     if ( !curString.toString().isEmpty() )
                        curString.append( ", ");

                     curString.append( address );

                     if ( curString2.toString().isEmpty() )
                        curString2.append( address );
                 }

                 // Example with status "S", subtitle "A" and address "B": the variants are "S • A,
                 // B", then "S • A", then "S" alone. The middle one is skipped when it would
                 // repeat the first.
                 final var builder = new CarText.Builder( TextUtils.concat( txt, " \u2022 " + curString.toString() ) );
                 if ( !curString.toString().equals(curString2.toString()) )
                    builder.addVariant( TextUtils.concat( txt, " \u2022 " + curString2.toString() ) );

                 builder.addVariant( txt );
                 return builder.build();

            } else
                return new CarText.Builder(txt).build();
        }

        return null;
    }

    public static String getApplicationName(Context context)
    {
        try
        {
            // The context is read only on the first successful call. If loading the label throws,
            // "Navigator" is returned and nothing is cached, so the next call tries again.
            if ( mAppName == null)
            {
                final var appInfo    = context.getApplicationInfo();
                final var applicationName = appInfo.loadLabel( context.getPackageManager() ).toString();
                mAppName = applicationName;
            }

            return mAppName;
        }
        catch ( Throwable e ) { Log.e( TAG, "Exception in getApplicationName: ", e ); return "Navigator"; }
    }

    public static Distance getDistance( double _distance_meters )
    {
        // Rounds to whole metres before approximating. Example: 1249.4 → 1249 → 1200, which is at
        // least 1000 and so becomes 1.2 km with one decimal. 640 → 600 stays in metres.
        final var distance_meters = approximateDistance( (int) Math.round( _distance_meters ) );

        if ( distance_meters >= M_HUNDRED_LIMIT )
            return Distance.create( distance_meters / 1000.0,  Distance.UNIT_KILOMETERS_P1 );

        return Distance.create( distance_meters, Distance.UNIT_METERS );
    }

    public static DistanceSpan getDistanceSpan(double _distance_meters )
    {
        return DistanceSpan.create(Helper.getDistance(_distance_meters));
    }

    public static DurationSpan getDurationSpan( double duration_seconds ) {
        // The cast drops fractional seconds: 59.9 becomes 59.
        return DurationSpan.create( (long) duration_seconds );
    }

    public static String getTitle(Context context, JSONObject object )
    {
        // A missing or empty "Title" falls back to the application label.
        if ( object != null )
        {
            final var title = object.optString( "Title" );
            if ( title != null && !title.isEmpty() )
                 return title;
        }

        return Helper.getApplicationName( context );
    }
}
