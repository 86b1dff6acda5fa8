/*
 * Builds the navigation screen: a fixed green background, action strips from ActionFactory, and
 * route guidance from the JSON "State" or "ArrivalInfo". The host API level decides whether map
 * actions get their own strip and whether a hidden maneuver is honoured. Free-roam mode leaves out
 * all guidance.
 */
package ru.selranex.car.templates;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;

import org.json.JSONObject;

import ru.selranex.car.CarService;

public class Navigation implements TemplateCreator {

    private static final String TAG = "Grym/Car/T/Nav";
    private static final int backgroundColor;

    static {
        // Parsed once when the class loads, and used below for both the normal and the dark
        // colour.
        backgroundColor = Color.parseColor("#448B47");
    }

    private boolean isStateValid( JSONObject jsonState ) {
        if ( jsonState == null )
            return false;

        // A state counts as usable only when it has a maneuver icon or a maneuver title. Travel
        // figures alone are not enough.
        return !jsonState.optString( "ManeuverIcon" ).isEmpty() || !jsonState.optString( "ManeuverTitle" ).isEmpty();
    }

    @Override
    public Template create( CarContext context, String templateName, @NonNull JSONObject jsonTemplate, ActionListener listener ) throws Exception {

        final var templateBuilder = new NavigationTemplate.Builder()
                                          .setBackgroundColor( CarColor.createCustom( backgroundColor, backgroundColor ) );


        boolean isApi2OrHigher = CarService.isLevelSupported( context, 2 );
        boolean isApi5OrHigher = CarService.isLevelSupported( context, 5 );

        ActionStrip strip, mapStrip = null;

        // Below API level 2 one strip is built with all actions, which still leaves out Panning
        // and WhereAmI. From level 2 on, map actions go into a separate map strip.
        if ( !isApi2OrHigher )
            strip = ActionFactory.getStrip(context, templateName, listener, jsonTemplate );
        else
        {
            strip        = ActionFactory.getNonMapStrip( context, templateName, listener, jsonTemplate );
            mapStrip     = ActionFactory.getMapStrip(    context, templateName, listener, jsonTemplate );
        }

        if ( strip != null)
             templateBuilder.setActionStrip( strip );

        if ( mapStrip != null )
             templateBuilder.setMapActionStrip( mapStrip );

        // In free roam no navigation info or travel estimate is set.
        if ( !jsonTemplate.optBoolean( "FreeRoam" ) )
        {
            final JSONObject jsonState       = jsonTemplate.optJSONObject("State");
            final JSONObject jsonArrivalInfo = jsonTemplate.optJSONObject("ArrivalInfo");

            boolean hideManeuver = (jsonState != null) && jsonState.optBoolean("ManeuverHidden");

            // "ManeuverHidden" takes effect only from API level 5 on. On older hosts guidance is
            // still filled in.
            if ( !hideManeuver || !isApi5OrHigher )
            {
                // The order is: a usable state gives the estimate and maneuver info, otherwise
                // arrival info is shown, and with neither a loading RoutingInfo is set.
                if ( isStateValid( jsonState ) )
                {
                    templateBuilder.setDestinationTravelEstimate( NavigationHelper.createTravelEstimate(jsonState));
                    templateBuilder.setNavigationInfo( NavigationHelper.createNavigationInfo(context, jsonState));
                }
                else if ( jsonArrivalInfo != null )
                    templateBuilder.setNavigationInfo( NavigationHelper.createArrivalInfo(jsonArrivalInfo));
                else
                    templateBuilder.setNavigationInfo( new RoutingInfo.Builder().setLoading( true ).build() );
            }
        }

        return templateBuilder.build();
    }

    @Override
    public String templateName() {
        return "Navigation";
    }

}
