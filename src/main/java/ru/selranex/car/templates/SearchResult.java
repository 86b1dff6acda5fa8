/*
 * Shows search results on a car-app PlaceListNavigationTemplate, one row per entry of "Items".
 * Each row has a title, an icon, a rating and distance line, and a general-info line from Helper.
 * create sets the header and action strips, builds a separate map strip when the host reports
 * level 4, and fills the list only when not loading. A row click reports "Item" with that entry's
 * "Id", and scrolling reports the visible index range. Row building has no error handling here, so
 * a malformed entry makes create throw.
 */
package ru.selranex.car.templates;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.selranex.car.CarService;

/**
 * Search results shown on a place list template with a map strip for the level-4 hosts.
 */
public class SearchResult implements TemplateCreator {
  private static final String TAG = "Grym/Car/T/SearchResult";
  /**
   * Assigned only in the level-4 branch of create and never cleared.
   */
  private ActionStrip mMapStrip;


  /**
   * Adds a CarText line only when the helper returned one.
   */
  static private void addText( @NonNull Row.Builder rowBuilder, final CarText subText ) {
    if ( null != subText ) {
      rowBuilder.addText( subText );
    }
  }

  /**
   * Drops null or empty text, so no blank line is added.
   */
  static private void addText( @NonNull Row.Builder rowBuilder, CharSequence charSequence ) {
    if ( null != charSequence && charSequence.length() > 0 ) {
      rowBuilder.addText( charSequence );
    }
  }

  /**
   * Builds a rating prefix, a bullet and a trailing distance placeholder. Rating 5 gives "★5 •  ",
   * with "★5" in yellow and the distance on the last space. With no rating (default -1), the line
   * is a single space carrying the distance.
   */
  private static CharSequence createFirstLine( @NonNull CarContext context, final JSONObject item ) {
    StringBuilder sb = new StringBuilder();
    final int rating = item.optInt( "Rating", -1 );
    if ( rating >= 0 ) {
      sb.append( "\u2605" );
      sb.append( rating );
    }
    if ( sb.length() > 0 ) {
      sb.append( ' ' ).append( "\u2022" ).append( ' ' );
    }
    // Trailing placeholder character for the distance span
    sb.append( ' ' );
    SpannableString ss = new SpannableString( sb );
    // A rating of zero still shows "★0" but is not coloured.
    if ( rating > 0 ) {
      ss.setSpan( ForegroundCarColorSpan.create( CarColor.YELLOW ), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
    }
    final double distance = item.optDouble( "Distance" );
    ss.setSpan( Helper.getDistanceSpan( distance ), ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
    return ss;
  }

  static private CarText createSecondLine( @NonNull CarContext context, final JSONObject item ) {
    return Helper.createCardGeneralInfoLine( context, item );
  }

  /**
   * Builds one result row. Exceptions here are not caught and leave create, and the method never
   * returns null.
   */
  static private Row createRow( @NonNull CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) {
    Row.Builder rowBuilder = new Row.Builder();
    rowBuilder.setTitle( item.optString( "Title" ) );
    final CarIcon icon = IconFactory.get( carContext, item.optString( "Icon" ) );
    if ( null != icon ) {
      rowBuilder.setImage( icon );
    }
    addText( rowBuilder, createFirstLine( carContext, item ) );
    addText( rowBuilder, createSecondLine( carContext, item ) );
    final String id = item.optString( "Id" );
    // Reports "Item" plus the entry's "Id", the same form the history rows in PlaceListNavigation
    // use.
    rowBuilder.setOnClickListener( () -> listener.clicked( marker, "Item", id ) );
    return rowBuilder.build();
  }

  @Override
  public Template create( @NonNull CarContext carContext, @NonNull String marker, @NonNull JSONObject data, @NonNull ActionListener listener ) throws Exception {
    final boolean isLoading = data.optBoolean( "IsLoading" );

    PlaceListNavigationTemplate.Builder builder = new PlaceListNavigationTemplate.Builder()
      .setTitle( Helper.getTitle( carContext, data ) )
      .setHeaderAction( data.optBoolean( "BackButton" ) ? Action.BACK : Action.APP_ICON )
      .setLoading( isLoading );

    ActionStrip actionStrip = null;
    // Hosts without level 4 get one combined strip; level-4 hosts get a non-map strip plus the map
    // strip.
    if ( !CarService.isLevelSupported( carContext, 4 ) ) {
      actionStrip = ActionFactory.getStrip( carContext, marker, listener, data );
    }
    else {
      actionStrip = ActionFactory.getNonMapStrip( carContext, marker, listener, data );
      // Built on each call, like the other strip, so its actions carry this screen's marker and data.
      mMapStrip = ActionFactory.getMapStrip( carContext, marker, listener, data );
    }
    if ( null != actionStrip ) {
      builder.setActionStrip( actionStrip );
    }
    if ( null != mMapStrip ) {
      builder.setMapActionStrip( mMapStrip );
    }

    // While loading, no list is set and the template relies on its loading flag.
    if ( !isLoading ) {
      ItemList.Builder itemListBuilder = new ItemList.Builder();
      itemListBuilder.setOnItemsVisibilityChangedListener( ( start, end ) -> {
        listener.itemsVisible( marker, start, end );
      } );

      final JSONArray items = data.optJSONArray( "Items" );
      if ( null != items && items.length() > 0 ) {
        for ( int i = 0; i < items.length(); ++i ) {
          final JSONObject jsonItem = items.optJSONObject( i );
          // createRow never returns null, so every entry is added without a check.
          final Row item = createRow( carContext, marker, jsonItem, listener );
          itemListBuilder.addItem( item );
        }
      }

      // optString gives "" when "NoItemsMessage" is missing.
      itemListBuilder.setNoItemsMessage( data.optString( "NoItemsMessage" ) );
      builder.setItemList( itemListBuilder.build() );
    }

    return builder.build();
  }

  @Override
  public String templateName() {
    // Returns a literal name; this class declares no constant for it.
    return "SearchResult";
  }
}
