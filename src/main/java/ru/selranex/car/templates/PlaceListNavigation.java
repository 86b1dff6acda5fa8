/*
 * Turns a JSON description of a place list into a car-app PlaceListNavigationTemplate with a
 * title, a header action, action strips and one row per item. create reads the screen-level flags,
 * then calls createRow for each entry of "Items", which picks a row builder by the item's numeric
 * "TypeDelegate". Each row builder catches its own errors and returns null, and null rows are
 * skipped. Row clicks and list scrolling go back through the ActionListener, tagged with the
 * screen's marker. The instance keeps the map strip and the last marker between calls, so the map
 * strip is rebuilt only when none exists yet or a different marker arrives.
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
import ru.selranex.logging.Log;

public class PlaceListNavigation implements TemplateCreator {
  private static final String TAG = "Grym/Car/T/Places";
  public static final String TEMPLATE_NAME = "PlaceListNavigation";

  /**
   * Map strip cached across create calls. It is assigned only in the branch where
   * CarService.isLevelSupported(…, 4) is true, and only when the field is null or the marker
   * differs from mLastMarker.
   */
  private ActionStrip mMapStrip;
  /**
   * Marker passed to the previous create call, recorded at its end; it is null before the first
   * call.
   */
  private String mLastMarker;

  public PlaceListNavigation() {
  }

  /**
   * Row kind carried in an item's "TypeDelegate" number. createRow gives RouteObserve, History and
   * HomeWork their own layouts, and sends every other value, Browsable and Default included, to
   * the default layout.
   */
  public enum TypeDelegate {
    Undefined( 0 ),
    Browsable( 1 ),
    Default( 2 ),
    RouteObserve( 3 ),
    History( 4 ),
    HomeWork( 5 );

    private final int value;

    TypeDelegate( int value ) {
      this.value = value;
    }

    static TypeDelegate forValue( int value ) {
      return fromInt( value );
    }

    public int getValue() {
      return value;
    }

    /**
     * Maps 1 to 5 to the matching constant. Any other number becomes Undefined, including 0, which
     * optInt returns for a missing key.
     */
    private static TypeDelegate fromInt( int id ) {
      switch ( id ) {
        case 1:
          return Browsable;
        case 2:
          return Default;
        case 3:
          return RouteObserve;
        case 4:
          return History;
        case 5:
          return HomeWork;
        default:
          return Undefined;
      }
    }
  }

  /**
   * Adds the line only when a helper returned one, so a null result leaves the row without that
   * line.
   */
  static private void addText( @NonNull Row.Builder rowBuilder, final CarText subText ) {
    if ( null != subText ) {
      rowBuilder.addText( subText );
    }
  }

  /**
   * Skips null and empty sequences, so the row never gets a blank text line.
   */
  static private void addText( @NonNull Row.Builder rowBuilder, CharSequence charSequence ) {
    if ( null != charSequence && charSequence.length() > 0 ) {
      rowBuilder.addText( charSequence );
    }
  }

  /**
   * Builds the standard place row: a title, an optional icon, one text line and a click that
   * reports the item's "Id" and "Item" values. It returns null instead of throwing when building
   * fails.
   */
  private Row createDefaultRow( @NonNull CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) throws Exception {
    Row row = null;
    try {
      Row.Builder rowBuilder = new Row.Builder();
      // optDouble gives NaN when "Distance" is absent or not numeric, and NaN selects the
      // browsable branch below.
      final double distance = item.optDouble( "Distance" );
      rowBuilder.setTitle( item.optString( "Title" ) );
      final CarIcon icon = IconFactory.get( carContext, item.optString( "Icon" ) );
      if ( null != icon ) {
        rowBuilder.setImage( icon );
      }

      final boolean isBrowsable = item.optBoolean( "Browsable" );
      final String text = item.optString( "Text" );

      // Browsable items and items without a distance show plain text and get the browsable flag;
      // all others get a distance-prefixed line. Example: Distance 1200 and Text "Cafe" give "  •
      // Cafe", with the distance span over index 0.
      if ( isBrowsable || Double.isNaN( distance ) ) {
        if ( null != text && !text.isEmpty() ) {
          rowBuilder.addText( new SpannableString( text ) );
        }
        rowBuilder.setBrowsable( true );
      }
      else {
        SpannableString ss;
        if ( null != text && !text.isEmpty() ) {
          ss = new SpannableString( "  \u2022 " + text );
        }
        else {
          // With no text, two spaces remain, so the span at 0..1 still has a character to cover.
          ss = new SpannableString( "  " );
        }
        // The leading placeholder character is rendered as the distance
        ss.setSpan( Helper.getDistanceSpan( distance ), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
        rowBuilder.addText( ss );
      }

      final String id = item.optString( "Id" );
      final String singleItemId = item.optString( "Item" );
      // marker, id and singleItemId are captured now, so the click reports this item's values.
      rowBuilder.setOnClickListener( () -> listener.clicked( marker, id, singleItemId ) );
      row = rowBuilder.build();
    }
    catch ( Throwable t ) {
      Log.e( TAG, "Exception in createRow: ", t );
    }
    finally {
      return row;
    }
  }

  /**
   * Builds an optional star rating, a bullet separator and one trailing character that carries the
   * distance span. Example: Rating 4 gives "★4 •  ", with yellow over "★4" and the distance on the
   * last space. A missing Rating (default -1) leaves only that single space.
   */
  static private CharSequence createHistoryFirstLine( @NonNull CarContext context, final JSONObject item ) {
    StringBuilder sb = new StringBuilder();
    final int rating = item.optInt( "Rating", -1 );
    if ( rating >= 0 ) {
      sb.append( "\u2605" );
      sb.append( rating );
    }
    if ( sb.length() > 0 ) {
      sb.append( ' ' ).append( "\u2022" ).append( ' ' );
    }
    sb.append( ' ' );
    SpannableString ss = new SpannableString( sb );
    // A rating of 0 still shows "★0" but is not coloured. The yellow span covers the first two
    // characters, the star and the digit after it.
    if ( rating > 0 ) {
      ss.setSpan( ForegroundCarColorSpan.create( CarColor.YELLOW ), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
    }
    final double distance = item.optDouble( "Distance" );
    // The last index is always the placeholder space appended above, whether or not a rating comes
    // before it.
    ss.setSpan( Helper.getDistanceSpan( distance ), ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE );
    return ss;
  }

  static private CarText createHistorySecondLine( @NonNull CarContext context, final JSONObject item ) {
    return Helper.createCardGeneralInfoLine( context, item );
  }

  /**
   * History row: a title, a rating/distance line and a general-info line from Helper. Unlike the
   * default row, its click reports "Item" with the item's "Id" as the third argument.
   */
  private Row createHistoryRow( @NonNull CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) throws Exception {
    Row row = null;
    try {
      Row.Builder rowBuilder = new Row.Builder();
      rowBuilder.setTitle( item.optString( "Title" ) );
      addText( rowBuilder, createHistoryFirstLine( carContext, item ) );
      addText( rowBuilder, createHistorySecondLine( carContext, item ) );
      final String id = item.optString( "Id" );
      rowBuilder.setOnClickListener( () -> listener.clicked( marker, "Item", id ) );
      row = rowBuilder.build();
    }
    catch ( Throwable t ) {
      Log.e( TAG, "Exception in createRow: ", t );
    }
    finally {
      return row;
    }
  }

  /**
   * Home/work row: a non-empty "Duration" is appended to the title, so "Home" and "15 min" give
   * "Home • 15 min". The row is always browsable.
   */
  private Row createHomeWorkRow( @NonNull CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) throws Exception {
    Row row = null;
    try {
      Row.Builder rowBuilder = new Row.Builder();
      final String title = item.optString( "Title" );
      final String time = item.optString( "Duration" );
      rowBuilder.setTitle( time.isEmpty() ? title : title + " • " + time );
      final CarIcon icon = IconFactory.get( carContext, item.optString( "Icon" ) );
      if ( null != icon ) {
        rowBuilder.setImage( icon );
      }
      rowBuilder.setBrowsable( true );
      final String id = item.optString( "Id" );
      final String singleItemId = item.optString( "Item" );
      rowBuilder.setOnClickListener( () -> listener.clicked( marker, id, singleItemId ) );
      row = rowBuilder.build();
    }
    catch ( Throwable t ) {
      Log.e( TAG, "Exception in createRow: ", t );
    }
    finally {
      return row;
    }
  }

  /**
   * Route row: one line with the distance in the placeholder at index 0, followed by the total and
   * arrival times only when both are non-empty. It sets no click listener.
   */
  private Row createRouteObserveRow( @NonNull CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) throws Exception {
    Row row = null;
    try {
      Row.Builder rowBuilder = new Row.Builder();
      rowBuilder.setTitle( item.optString( "Title" ) );
      final String totalTime = item.optString( "TotalTime" );
      final String arrivalTime = item.optString( "ArrivalTime" );

      SpannableString ss;
      if ( null != totalTime && !totalTime.isEmpty() && null != arrivalTime && !arrivalTime.isEmpty() ) {
        ss = new SpannableString( "  \u2022 " + totalTime + " • " + arrivalTime );
      }
      else {
        ss = new SpannableString( "  " );
      }

      final double distance = item.optDouble( "Distance" );
      ss.setSpan( Helper.getDistanceSpan( distance ), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
      rowBuilder.addText( ss );
      row = rowBuilder.build();
    }
    catch ( Throwable t ) {
      Log.e( TAG, "Exception in createRow: ", t );
    }
    finally {
      return row;
    }
  }

  /**
   * Dispatches on "TypeDelegate". A null item, which comes from a non-object entry in "Items",
   * throws here, is logged, and null is returned.
   */
  private Row createRow( @NonNull CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) throws Exception {
    Row row = null;
    try {
      int vtType = item.optInt( "TypeDelegate" );

      switch ( TypeDelegate.forValue( vtType ) ) {
        case RouteObserve:
          row = createRouteObserveRow( carContext, marker, item, listener );
          break;
        case History:
          row = createHistoryRow( carContext, marker, item, listener );
          break;
        case HomeWork:
          row = createHomeWorkRow( carContext, marker, item, listener );
          break;
        default:
          row = createDefaultRow( carContext, marker, item, listener );
          break;
      }
    }
    catch ( Throwable t ) {
      Log.e( TAG, "Exception in createRow: ", t );
    }
    finally {
      return row;
    }
  }

  /**
   * The header shows BACK when "BackButton" is true, and the app icon otherwise, including when
   * the key is absent.
   */
  @Override
  public Template create( @NonNull CarContext carContext, @NonNull String marker, @NonNull JSONObject data, @NonNull ActionListener listener ) throws Exception {
    final boolean isLoading = data.optBoolean( "IsLoading" );

    PlaceListNavigationTemplate.Builder builder = new PlaceListNavigationTemplate.Builder()
      .setTitle( Helper.getTitle( carContext, data ) )
      .setHeaderAction( data.optBoolean( "BackButton" ) ? Action.BACK : Action.APP_ICON )
      .setLoading( isLoading );

    ActionStrip actionStrip = null;
    // When level 4 is not reported, this call builds one combined strip and no map strip.
    // Otherwise it builds separate non-map and map strips.
    if ( !CarService.isLevelSupported( carContext, 4 ) ) {
      actionStrip = ActionFactory.getStrip( carContext, marker, listener, data );
    }
    else {
      actionStrip = ActionFactory.getNonMapStrip( carContext, marker, listener, data );
      // When a strip is already cached and the marker is the same reference as last time, the
      // earlier map strip is reused with the listener and data it was built from.
      if ( null == mMapStrip || mLastMarker != marker ) {
        mMapStrip = ActionFactory.getMapStrip( carContext, marker, listener, data );
      }
    }
    if ( null != actionStrip ) {
      builder.setActionStrip( actionStrip );
    }
    if ( null != mMapStrip ) {
      builder.setMapActionStrip( mMapStrip );
    }

    // While loading, no item list is set.
    if ( !isLoading ) {
      ItemList.Builder itemListBuilder = new ItemList.Builder();
      // Reports the visible index range with the marker, for example 0 and 5 after the list first
      // shows six rows.
      itemListBuilder.setOnItemsVisibilityChangedListener( ( start, end ) -> {
        listener.itemsVisible( marker, start, end );
      } );

      final JSONArray items = data.optJSONArray( "Items" );
      if ( null != items && items.length() > 0 ) {
        for ( int i = 0; i < items.length(); ++i ) {
          final JSONObject jsonItem = items.optJSONObject( i );
          final Row item = createRow( carContext, marker, jsonItem, listener );
          if ( item != null ) {
            itemListBuilder.addItem( item );
          }
        }
      }

      // Set on every non-loading build; optString yields "" when "NoItemsMessage" is missing.
      itemListBuilder.setNoItemsMessage( data.optString( "NoItemsMessage" ) );
      builder.setItemList( itemListBuilder.build() );
    }

    // Recorded only after building, so the next call can tell whether the marker changed.
    mLastMarker = marker;
    return builder.build();
  }

  @Override
  public String templateName() {
    return TEMPLATE_NAME;
  }
}
