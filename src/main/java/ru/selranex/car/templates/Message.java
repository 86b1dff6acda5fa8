/*
 * Builds a message screen from JSON, with text, a title, an icon and optional buttons. The title
 * comes from Helper.getTitle, and the icon from "MessageIcon" or, when that is empty, the app
 * icon. Each entry in "Buttons" becomes an action whose click reports the template name and the
 * button's "Id" to the ActionListener.
 */
package ru.selranex.car.templates;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;

import org.json.JSONObject;

public class Message implements TemplateCreator {

    private static final String TAG = "Grym/Car/T/Message";
    public static String TEMPLATE_NAME = "Message";

    @Override
    public String templateName() { return TEMPLATE_NAME; }


    @Override
    public Template create(  CarContext context,
                                 String templateName,
                                 @NonNull JSONObject jsonTemplate,
                                 ActionListener listener ) throws Exception {
        final var message            = jsonTemplate.optString( "Message" );
        final var messageBuilder     = new MessageTemplate.Builder( message );

        final var title = Helper.getTitle( context, jsonTemplate );
        messageBuilder.setTitle( title );

        CarIcon icon = null;
        final var icon_name = jsonTemplate.optString("MessageIcon" );
        // An empty or missing "MessageIcon" falls back to the app icon. If neither resolves, the
        // template has no icon.
        if ( icon_name != null && !icon_name.isEmpty() )
            icon = IconFactory.get( context, icon_name );
        else
            icon = IconFactory.get( context, IconFactory.ID_APP_ICON );

        if (icon != null)
            messageBuilder.setIcon( icon );



        final var buttons = jsonTemplate.optJSONArray( "Buttons" );

        if ( buttons != null && buttons.length() > 0)
        {
            for ( int i = 0; i < buttons.length(); i++) {
                final var jsonButton = buttons.optJSONObject(i);

                final var button = new Action.Builder()
                        .setTitle(jsonButton.optString("Title"));

                // The icon variable is reused for each button. An empty "Icon" makes
                // IconFactory.get return null, and the button shows only its title.
                icon = IconFactory.get( context, jsonButton.optString("Icon") );
                if ( icon != null )
                    button.setIcon( icon );

                // ParkedOnlyOnClickListener forwards the click only while the car is parked. The
                // plain lambda below fires at any time.
                if ( jsonButton.optBoolean( "ParkedOnly" ) )
                {
                    // The lambda captures the button's JSON object, so "Id" is read when the
                    // button is clicked.
                    final OnClickListener clickListener = ParkedOnlyOnClickListener.create( () -> listener.clicked( templateName, jsonButton.optString("Id"), null ) );
                    button.setOnClickListener( clickListener );
                }
                else
                    button.setOnClickListener( () -> listener.clicked( templateName, jsonButton.optString("Id"), null ) );

                messageBuilder.addAction( button.build() );
            }
        }

        return messageBuilder.build();
    }



}
