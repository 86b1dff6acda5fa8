/*
 * Builds a car-app GridTemplate of categories from the JSON array "Lists", one grid item per entry
 * with a title and an optional icon. Tapping an item reports its "Id" through the ActionListener
 * with the screen's marker. While loading, no list is attached.
 */
package ru.selranex.car.templates;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Template;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rubrics implements TemplateCreator {
  private static final String TAG = "Grym/Car/T/Rubrics";
  public static final String TEMPLATE_NAME = "Rubrics";

  public Rubrics() {
  }

  /**
   * Builds one grid cell; the image is set only if IconFactory returns an icon.
   */
  private GridItem createItem( @NonNull final CarContext carContext,
      @NonNull final String title,
      @NonNull final String markerId,
      @Nullable final String id,
      @NonNull final ActionListener actionListener,
      @Nullable final String icon ) {
    GridItem.Builder itemBuilder = new GridItem.Builder()
      .setTitle( title );

    final CarIcon carIcon = IconFactory.get( carContext, icon );
    if ( null != carIcon ) {
      itemBuilder.setImage( carIcon );
    }

    // Entries with an empty or missing Id get no click listener, so they cannot be tapped.
    if ( null != id && !id.isEmpty() ) {
      itemBuilder.setOnClickListener( () -> actionListener.clicked( markerId, id, null ) );
    }

    return itemBuilder.build();
  }

  @Override
  public Template create( @NonNull CarContext carContext, @NonNull String markerId, @NonNull JSONObject data, @NonNull ActionListener actionListener ) throws Exception {
    final boolean isLoading = data.optBoolean( "IsLoading" );

    GridTemplate.Builder builder = new GridTemplate.Builder()
      .setTitle( Helper.getTitle( carContext, data ) )
      .setHeaderAction( data.optBoolean( "BackButton" ) ? Action.BACK : Action.APP_ICON )
      .setLoading( isLoading );

    if ( !isLoading ) {
      ItemList.Builder itemListBuilder = new ItemList.Builder();

      final JSONArray items = data.optJSONArray( "Lists" );
      if ( null != items && items.length() > 0 ) {
        for ( int i = 0; i < items.length(); ++i ) {
          // Each entry must be a JSON object. optJSONObject returns null for anything else, and
          // the optString call that follows then throws out of create.
          final JSONObject jsonItem = items.optJSONObject( i );
          final GridItem item = createItem( carContext, jsonItem.optString( "Title" ), markerId, jsonItem.optString( "Id" ), actionListener, jsonItem.optString( "Icon" ) );
          itemListBuilder.addItem( item );
        }
      }
      else {
        // The empty-list message is set only when "Lists" is absent or empty.
        itemListBuilder.setNoItemsMessage( data.optString( "NoItemsMessage" ) );
      }
      builder.setSingleList( itemListBuilder.build() );
    }

    return builder.build();
  }

  @Override
  public String templateName() {
    return TEMPLATE_NAME;
  }
}
