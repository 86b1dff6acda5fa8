/*
 * Builds a car-app RoutePreviewNavigationTemplate that lists route alternatives from JSON and
 * offers a navigate button. create sets the header and action strips. When not loading,
 * createItems turns each entry of "Items" into a row showing duration and distance, and
 * createNavigateAction adds the start button. Selecting a row, scrolling the list and pressing the
 * button are all reported through the ActionListener with the screen's marker.
 */
package ru.selranex.car.templates;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.selranex.car.CarService;
import ru.selranex.logging.Log;

public class RoutePreviewNavigation implements TemplateCreator {
  public static String ID = "RoutePreviewNavigation";
  private static final String TAG = "Grym/Car/T/RPreview";

  /**
   * The button reports "Navigate" with a null third argument; its title comes from the data's
   * "NavigateAction".
   */
  static private Action createNavigateAction( @NonNull final String markerId, @NonNull final String title, @NonNull final ActionListener actionListener ) {
    return new Action.Builder()
      .setTitle( title )
      .setOnClickListener( () -> actionListener.clicked( markerId, "Navigate", null ) )
      .build();
  }

  /**
   * Builds a title-only row. Any failure, including a null route, is logged and null is returned,
   * so the caller skips the row.
   */
  static private @Nullable Row createRow( @NonNull final JSONObject route ) {
    Row row = null;
    try {
      Row.Builder rowBuilder = new Row.Builder();
      // First and last characters are placeholders for the duration and distance spans
      SpannableString ss = new SpannableString( "  \u2022  " );
      // optDouble yields NaN when "Duration" or "Distance" is missing; the value goes to Helper
      // unchanged.
      double duration = route.optDouble( "Duration" );
      ss.setSpan( Helper.getDurationSpan( duration ), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
      double distance = route.optDouble( "Distance" );
      ss.setSpan( Helper.getDistanceSpan( distance ), ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
      rowBuilder.setTitle( ss );
      row = rowBuilder.build();
    }
    catch ( Throwable t ) {
      Log.e( TAG, "createRow exception: ", t );
    }
    finally {
      return row;
    }
  }

  private static ItemList createItems( @NonNull final String markerId, @NonNull final JSONObject data, @NonNull final ActionListener listener ) throws JSONException {
    ItemList.Builder itemListBuilder = new ItemList.Builder();
    itemListBuilder.setOnItemsVisibilityChangedListener( ( start, end ) -> {
      listener.itemsVisible( markerId, start, end );
    } );

    final JSONArray items = data.optJSONArray( "Items" );
    if ( null != items && items.length() > 0 ) {
      // The index the host passes is looked up in items, and that entry's "Id" is reported with
      // "Item".
      itemListBuilder.setOnSelectedListener( ( index ) -> listener.clicked( markerId, "Item", items.optJSONObject( index ).optString( "Id" ) ) );

      // optInt gives 0 when "SelectedIndex" is missing, so the first route starts selected.
      itemListBuilder.setSelectedIndex( data.optInt( "SelectedIndex" ) );

      for ( int i = 0; i < items.length(); ++i ) {
        final JSONObject jsonItem = items.optJSONObject( i );
        final Row item = createRow( jsonItem );
        if ( null != item ) {
          itemListBuilder.addItem( item );
        }
      }
    }
    // Set whether or not rows were added; optString gives "" when the key is absent.
    itemListBuilder.setNoItemsMessage( data.optString( "NoItemsMessage" ) );
    return itemListBuilder.build();
  }

  @Override
  public Template create( @NonNull CarContext carContext, @NonNull String marker, @NonNull JSONObject data, @NonNull ActionListener listener ) throws Exception {
    final boolean isLoading = data.optBoolean( "IsLoading" );

    RoutePreviewNavigationTemplate.Builder builder = new RoutePreviewNavigationTemplate.Builder()
      .setTitle( Helper.getTitle( carContext, data ) )
      .setLoading( isLoading )
      .setHeaderAction( data.optBoolean( "BackButton" ) ? Action.BACK : Action.APP_ICON );

    ActionStrip actionStrip;
    ActionStrip mapStrip = null;
    if ( !CarService.isLevelSupported( carContext, 4 ) ) {
      actionStrip = ActionFactory.getStrip( carContext, marker, listener, data );
    }
    else {
      actionStrip = ActionFactory.getNonMapStrip( carContext, marker, listener, data );
      // Unlike PlaceListNavigation, the map strip is rebuilt on every call and held only in this
      // local variable.
      mapStrip = ActionFactory.getMapStrip( carContext, marker, listener, data );
    }
    if ( null != actionStrip ) {
      builder.setActionStrip( actionStrip );
    }
    if ( null != mapStrip ) {
      builder.setMapActionStrip( mapStrip );
    }

    // While loading, neither the list nor the navigate button is set.
    if ( !isLoading ) {
      builder.setItemList( createItems( marker, data, listener ) );
      // getString throws JSONException when "NavigateAction" is absent, and the exception leaves
      // create.
      builder.setNavigateAction( createNavigateAction( marker, data.getString( "NavigateAction" ), listener ) );
    }

    return builder.build();
  }

  @Override
  public String templateName() {
    return ID;
  }
}
