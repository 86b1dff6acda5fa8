/*
 * Turns JSON action descriptions into Android for Cars Action objects and filters them into action
 * strips. The getStrip variants read the "ActionStrip" array and pass each entry's "Name" through
 * matches() against a bit mask. Matching entries go to create(), which returns a built-in action
 * or builds one with an icon or a title. Each built action's click handler calls the shared
 * ActionListener with a template name and the action name. Map interactivity clicks are reported
 * under the strip id instead of the caller's template name.
 */
package ru.selranex.car.templates;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.selranex.logging.Log;

/**
 * <pre>
 * Builds actions and action strips from their JSON descriptions.
 *
 * Names with special handling:
 * "ZoomIn"
 * "ZoomOut"
 * "Panning"
 * "WhereAmI"
 * "Back"
 * "AppIcon"
 *
 * Any other action is described either by an icon id or by a title.
 * </pre>
 */

public class ActionFactory {

    private static final String TAG = "Grym/Car/T/AFact";
    public static final String ID = "ActionStrip";
    public static final String ID_BACK = "Back";
    public static final String ID_APP_ICON = "AppIcon";

    public static final String ID_ZOOM_IN = "ZoomIn";
    public static final String ID_ZOOM_OUT = "ZoomOut";
    public static final String ID_PANNING  = "Panning";
    public static final String ID_WHERE_AM_I  = "WhereAmI";

    /**
     * Bit flags for the strip mask: 1 selects map interactivity actions, 2 selects the rest, and
     * ALL_ACTIONS is 3.
     */
    public static final int MAP_INTERACTIVITY_ACTIONS = 1;
    public static final int OTHER_ACTIONS             = 2;
    public static final int ALL_ACTIONS = MAP_INTERACTIVITY_ACTIONS | OTHER_ACTIONS;

    /**
     * Creates concrete Action object. Clicks on map interactivity actions are reported
     * with the action strip id instead of the template name.
     */
    public static Action create( final @NonNull CarContext context,
                                          String templateName,
                                 final @NonNull ActionListener listener,
                                 @NonNull final JSONObject action )
    {
        // optString yields "" when "Name" is missing, so the comparisons below never see null.
        String name = action.optString(      "Name" );

        // The template name is swapped before the branches, so an icon or title action named
        // ZoomIn or ZoomOut reports clicks as ("ActionStrip", "ZoomIn"). Panning never uses it
        // because it returns Action.PAN below.
        if ( isMapInteractivityAction( name ) )
            templateName = ActionFactory.ID;

        // Back, Panning and AppIcon map to the library's built-in actions and ignore any Icon or
        // Title in the JSON.
        if ( name.equals(ID_BACK) )
            return Action.BACK;

        if ( name.equals(ID_PANNING) )
            return Action.PAN;

        if ( name.equals(ID_APP_ICON) )
            return Action.APP_ICON;

        // "Icon" is checked before "Title", so an entry that has both becomes an icon action and
        // its title is dropped.
        if ( action.has( "Icon" ) )
        {
            final var icon = action.optString( "Icon" );
            return createIconAction(context, templateName, listener, name, icon);
        }

        if ( action.has( "Title" ) )
        {
            final var title = action.optString( "Title" );
            return createTitleAction(context, templateName, listener, name, title);
        }

        // An entry with no special name, no Icon and no Title yields null, and getStrip skips it.
        Log.e(TAG, "Invalid action id: " + name);
        return null;
    }

    private static Action createTitleAction( @NonNull CarContext context,
                                             String templateName,
                                             @NonNull ActionListener listener,
                                             String name,
                                             String title ) {
        return new Action.Builder()
                   .setOnClickListener( () -> listener.clicked( templateName, name, null ) )
                   .setTitle( title )
                   .build();
    }

    private static Action createIconAction( @NonNull CarContext context,
                                            String templateName,
                                            @NonNull ActionListener listener,
                                            String name,
                                            String icon ) {
        final var builder = new Action.Builder()
                                  .setOnClickListener( () -> listener.clicked( templateName, name,  null) );

        // When the icon id cannot be resolved, the action is still built, with only its click
        // listener set.
        final var icon_img = IconFactory.get( context, icon );
        if ( icon_img != null )
            builder.setIcon( icon_img );

        return builder.build();
    }


    public static ActionStrip getMapStrip(   @NonNull CarContext context,
                                                      String templateName,
                                             @NonNull ActionListener listener,
                                          @NonNull final JSONObject actionsObject
                                         ) {
        // Reads the "ActionStrip" array from the template object and keeps only ZoomIn, ZoomOut,
        // Panning and WhereAmI.
        return getStrip( context, templateName, listener, actionsObject.optJSONArray( ID ), MAP_INTERACTIVITY_ACTIONS );
    }

    private static boolean isMapInteractivityAction( String name ) {
        return ID_ZOOM_IN.equals(name) || ID_ZOOM_OUT.equals(name) ||
                ID_PANNING.equals(name) || ID_WHERE_AM_I.equals(name);
    }

    public static ActionStrip getNonMapStrip(    @NonNull CarContext context,
                                                          String templateName,
                                                 @NonNull ActionListener listener,
                                              @NonNull final JSONObject actionsObject
                                         ) {
        // Keeps every entry that is not a map interactivity action, such as Back, AppIcon and
        // custom icon or title actions.
        return getStrip( context, templateName, listener, actionsObject.optJSONArray( ID ), OTHER_ACTIONS );
    }

    public static ActionStrip getStrip(  @NonNull CarContext context,
                                                  String templateName,
                                         @NonNull ActionListener listener,
                                      @NonNull final JSONObject actionsObject,
                                                  int mask
                                         ) {
        return getStrip( context, templateName, listener, actionsObject.optJSONArray( ID ), mask );
    }

    public static ActionStrip getStrip(  @NonNull CarContext context,
                                                  String templateName,
                                         @NonNull ActionListener listener,
                                          @NonNull final JSONObject actionsObject
                                         ) {
        // Panning and WhereAmI are left out even with ALL_ACTIONS, because matches() accepts them
        // only for the exact map mask.
        return getStrip( context, templateName, listener, actionsObject.optJSONArray( ID ), ALL_ACTIONS );
    }


    public static ActionStrip getStrip(  @NonNull CarContext context,
                                                  String templateName,
                                         @NonNull ActionListener listener,
                                         final JSONArray actionsArray,
                                         int mask
                                        ) {

        try
        {
            // A template without an "ActionStrip" array gets no strip at all. Any exception thrown
            // while building is caught below and also returns null.
            if ( context == null || listener == null || actionsArray == null ) {
                Log.e( TAG, "ActionStrip parameters can't be null!" );
                return null;
            }

            final var strip = new ActionStrip.Builder();

            int added = 0;

            for ( int i = 0; i < actionsArray.length(); i++ ) {
                final JSONObject actionObject = actionsArray.optJSONObject( i );
                final var actionName = actionObject.optString( "Name" );

                // added counts entries that matched the mask, even when create() returned null for
                // them.
                if ( matches( actionName, mask ) ) {
                    final var action = create( context, templateName, listener, actionObject );
                    if ( action != null )
                        strip.addAction( action );
                    added++;
                }
            }

            // Null is returned only when no entry matched the mask, so callers can skip setting
            // the strip.
            return added == 0 ? null : strip.build();
        }
        catch ( Throwable e ) { Log.e( TAG, "Exception when creating ActionStrip: ", e );}

        return null;
    }

    /**
     * Worked cases: with mask 3, "Panning" gives false and "ZoomIn" gives true. With mask 2,
     * "ZoomIn" gives false and "Back" gives true. With mask 1, "WhereAmI" gives true and "Back"
     * gives false.
     */
    private static boolean matches( String actionName, int mask ) {
        // Panning and WhereAmI only go to the map action strip
        if ( ID_PANNING.equals( actionName ) || ID_WHERE_AM_I.equals( actionName ) )
            return mask == MAP_INTERACTIVITY_ACTIONS;

        if ( mask == ALL_ACTIONS )
            return true;

        if ( mask == MAP_INTERACTIVITY_ACTIONS )
            return isMapInteractivityAction( actionName );

        return ! isMapInteractivityAction( actionName );
    }

}
