/*
 * Builds a car-app SearchTemplate that opens the keyboard at once and fills its result rows from
 * the JSON array "Items". Typed and submitted text is passed to the ActionListener as clicks named
 * "SearchTextChanged" and "SearchSubmitted", with the query as the third argument. Each result row
 * has a title, an optional icon, an optional line with distance and text, and a click that reports
 * the item's "Id" and "Item" values.
 */
package ru.selranex.car.templates;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.selranex.logging.Log;

public class Search implements TemplateCreator {
  public static String ID = "Search";
  private static final String TAG = "Grym/Car/T/Search";

  public Search() {
  }

  /**
   * Builds the row's text line. A missing "Distance" falls back to -1.0, and any negative value
   * returns the plain text. Otherwise index 0 holds the distance span: Distance 300 and Text
   * "Park" give "  • Park", and an empty text leaves just " ".
   */
  private static CharSequence getRowText( JSONObject item ) {
    final String text = item.optString( "Text" );
    final double distance = item.optDouble( "Distance", -1.0 );
    if ( distance < 0.0 ) {
      return text;
    }
    else {
      StringBuilder sb = new StringBuilder();
      // Placeholder character for the distance span
      sb.append( ' ' );
      if ( !text.isEmpty() ) {
        sb.append( ' ' ).append( "\u2022" ).append( ' ' ).append( text );
      }
      SpannableString ss = new SpannableString( sb );
      ss.setSpan( Helper.getDistanceSpan( distance ), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
      return ss;
    }
  }

  /**
   * Returns null instead of throwing. A null item, from a non-object entry, ends up here, and
   * createItems drops the row.
   */
  private Row createRow( @Nullable final CarContext carContext, @NonNull final String marker, @NonNull final JSONObject item, @NonNull final ActionListener listener ) {
    Row row = null;
    try {
      Row.Builder builder = new Row.Builder()
        .setTitle( item.optString( "Title" ) );

      final CarIcon icon = IconFactory.get( carContext, item.optString( "Icon" ) );
      if ( null != icon ) {
        builder.setImage( icon );
      }

      final CharSequence text = getRowText( item );
      // The text is empty when there is neither a distance nor a "Text", and then the row has only
      // a title.
      if ( text.length() > 0 ) {
        builder.addText( text );
      }

      final String id = item.optString( "Id" );
      final String singleItemId = item.optString( "Item" );
      builder.setOnClickListener( () -> listener.clicked( marker, id, singleItemId ) );
      row = builder.build();
    }
    catch ( Throwable t ) {
      Log.e( TAG, "createRow exception: ", t );
    }
    finally {
      return row;
    }
  }

  private ItemList createItems( @NonNull final CarContext carContext, @NonNull final String marker, @NonNull final JSONObject data, @NonNull final ActionListener listener ) {
    ItemList.Builder itemListBuilder = new ItemList.Builder();
    itemListBuilder.setOnItemsVisibilityChangedListener( ( start, end ) -> {
      listener.itemsVisible( marker, start, end );
    } );

    // Rows that fail to build are skipped; the empty message below is set either way.
    final JSONArray items = data.optJSONArray( "Items" );
    if ( null != items && items.length() > 0 ) {
      for ( int i = 0; i < items.length(); ++i ) {
        final JSONObject jsonItem = items.optJSONObject( i );
        final Row item = createRow( carContext, marker, jsonItem, listener );
        if ( null != item ) {
          itemListBuilder.addItem( item );
        }
      }
    }
    itemListBuilder.setNoItemsMessage( data.optString( "NoItemsMessage" ) );
    return itemListBuilder.build();
  }

  @Override
  public Template create( @NonNull CarContext carContext, @NonNull String marker, @NonNull JSONObject data, @NonNull ActionListener listener ) throws Exception {
    // Both search events go through the listener's click method, with the event name in the id
    // position.
    final SearchTemplate.SearchCallback callback = new SearchTemplate.SearchCallback() {
      @Override
      public void onSearchSubmitted( @NonNull String query ) {
        listener.clicked( marker, "SearchSubmitted", query );
      }

      @Override
      public void onSearchTextChanged( @NonNull String query ) {
        listener.clicked( marker, "SearchTextChanged", query );
      }
    };

    final boolean isLoading = data.optBoolean( "IsLoading" );

    SearchTemplate.Builder builder = new SearchTemplate.Builder( callback )
      .setHeaderAction( data.optBoolean( "BackButton" ) ? Action.BACK : Action.APP_ICON )
      .setShowKeyboardByDefault( true )
      .setSearchHint( data.optString( "SearchPlaceholder" ) )
      .setLoading( isLoading );

    // Only a non-empty initial text is set; optString returns "" when the key is absent.
    String initialText = data.optString( "InitialSearchText" );
    if ( null != initialText && !initialText.isEmpty() ) {
      builder.setInitialSearchText( initialText );
    }

    // Unlike the navigation templates, there is no host level check and no map strip.
    final ActionStrip headerActions = ActionFactory.getStrip( carContext, marker, listener, data );
    if ( null != headerActions ) {
      builder.setActionStrip( headerActions );
    }

    // Results are not attached while loading.
    if ( !isLoading ) {
      builder.setItemList( createItems( carContext, marker, data, listener ) );
    }

    return builder.build();
  }

  @Override
  public String templateName() {
    return ID;
  }
}
