/*
 * Builds a settings screen for the car display from a JSON description: a list of rows that can be
 * plain, browsable, toggleable, or part of a single-choice (radio) group. create picks a map-based
 * template when the car host supports API level 5 and a list template otherwise. Both paths build
 * their rows through createFullList. Every row action reports back through the ActionListener with
 * the screen name and the row's Id, so the caller decides what a tap or toggle means.
 */
package ru.selranex.car.templates;

import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.Header;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Pane;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;
import androidx.car.app.navigation.model.MapTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.selranex.car.CarService;

public class Settings implements TemplateCreator
{
    private static final String TEMPLATE_NAME = "Settings";
    private static final String TAG = "Grym/Car/T/Setings";

    @Override
    public String templateName()
    {
        return TEMPLATE_NAME;
    }

    /**
     * Builds a row that reports a tap as clicked(name, uri, null). With a null or empty uri the
     * row gets no click listener, which is how radio rows leave selection to the list. The icon is
     * optional: when IconFactory returns null the row simply has no image.
     */
    private Row createBrowsable(CarContext ctx, String title, String name,
                                String uri, final ActionListener listener,
                                String icon, boolean isBrowsable)
    {
        Row.Builder rowBuilder = new Row.Builder().setTitle(title);

        CarIcon unwieldyRowCarIcon = IconFactory.get(ctx, icon);

        if (unwieldyRowCarIcon != null)
        {
            rowBuilder.setImage(unwieldyRowCarIcon);
        }

        if (isBrowsable)
        {
            rowBuilder.setBrowsable(isBrowsable);
        }

        if (uri != null && !uri.isEmpty())
        {
            rowBuilder.setOnClickListener(() -> listener.clicked(name, uri, null));
        }

        return rowBuilder.build();
    }

    /**
     * Builds a row with a switch that starts from status as given in the JSON. Its change callback
     * ignores the new checked value and only reports clicked(name, uri, null), where uri is the
     * item's Id.
     */
    private Row createItemToggleable(CarContext ctx, String title,
                                     boolean status, String name, String uri,
                                     String icon, final ActionListener listener)
    {
        Row.Builder togleableRowBuilder = new Row.Builder().setTitle(title);

        CarIcon unwieldyRowCarIcon = IconFactory.get(ctx, icon);

        if (unwieldyRowCarIcon != null)
        {
            togleableRowBuilder.setImage(unwieldyRowCarIcon);
        }

        togleableRowBuilder
            .setToggle(new Toggle.Builder(
                ignoredVar -> listener.clicked(name, uri, null))
                    .setChecked(status).build()
            );

        return togleableRowBuilder.build();
    }

    /**
     * Turns the JSON "Lists" array into rows. With "Radio" set, the whole list becomes one
     * single-choice group: Toggleable is ignored, rows carry no click listener of their own, and
     * selection is reported by index through listIds.
     */
    private ItemList createFullList(CarContext ctx, String name, JSONObject obj,
                                    final ActionListener listener)
    {
        ItemList.Builder itemListBuilder = new ItemList.Builder();
        JSONArray list = obj.optJSONArray("Lists");
        boolean isRadio = obj.optBoolean("Radio");

        if (list != null && list.length() > 0)
        {
            // Ids are stored by position so the radio selection callback can map a selected index
            // back to the item's Id.
            String[] listIds = new String[list.length()];
            // Defaults to the first item when no entry has ToggleState true. If several entries
            // do, the last one wins; for example, states false, true, true give index 2.
            int statusIndex = 0;

            for (int i = 0; i < list.length(); ++i)
            {
                JSONObject listItem = list.optJSONObject(i);

                String id = listItem.optString("Id");
                listIds[i] = id;

                boolean isToggleable = listItem.optBoolean("Toggleable");
                boolean isBrowsable = listItem.optBoolean("Browsable");
                String text = listItem.optString("Title");
                String icon = listItem.optString("Icon");

                if (isToggleable && !isRadio)
                {
                    boolean status = listItem.optBoolean("ToggleState");

                    Row togleableRow = createItemToggleable(ctx, text, status,
                                                            name, id, icon,
                                                            listener);

                    itemListBuilder.addItem(togleableRow);
                }
                else
                {
                    // Radio rows get a null uri, so taps on them go through the list's selection
                    // listener instead of a row listener.
                    Row browsableRow = createBrowsable(
                                ctx, text, name, isRadio ? null : id, listener,
                                icon, isBrowsable);

                    itemListBuilder.addItem(browsableRow);

                    if (isRadio)
                    {
                        final boolean status = listItem.optBoolean("ToggleState");

                        if (status)
                        {
                            statusIndex = i;
                        }
                    }
                }
            }

            if (isRadio)
            {
                // The selected index is set after all rows are added, so it refers to positions in
                // the finished list.
                itemListBuilder
                        .setOnSelectedListener(pos -> listener.clicked(name, listIds[pos], null))
                        .setSelectedIndex(statusIndex);
            }
        }
        else
        {
            // A missing or empty "Lists" array produces a list with no rows that shows
            // NoItemsMessage instead.
            itemListBuilder.setNoItemsMessage(obj.optString("NoItemsMessage"));
        }

        return itemListBuilder.build();
    }

    private ListTemplate createListTemplate(CarContext ctx, String name,
                                    JSONObject obj, final ActionListener listener)
                                            throws Exception
    {
        // While IsLoading is true the list is left out, and the template shows a loading state in
        // place of items.
        boolean isLoading = obj.optBoolean("IsLoading");

        ListTemplate.Builder templateBuilder = new ListTemplate.Builder()
                .setTitle(Helper.getTitle(ctx, obj))
                .setHeaderAction(obj.optBoolean("BackButton") ? Action.BACK : Action.APP_ICON)
                .setLoading(isLoading);

        if (!isLoading)
        {
            templateBuilder.setSingleList(createFullList(ctx, name, obj, listener));
        }

        return templateBuilder.build();
    }

    private MapTemplate createMapTemplate(CarContext ctx, String name,
                                          JSONObject obj,
                                          final ActionListener listener)
                                            throws Exception
    {
        MapTemplate.Builder mapTemplateBuilder = new MapTemplate.Builder();
        // BackButton chooses between a back arrow and the app icon at the start of the header, the
        // same rule the list template uses.
        Header.Builder headerBuilder = new Header.Builder()
                    .setTitle(Helper.getTitle(ctx, obj))
                    .setStartHeaderAction(obj.optBoolean("BackButton") ? Action.BACK : Action.APP_ICON);

        mapTemplateBuilder.setHeader(headerBuilder.build());

        boolean isLoading = obj.optBoolean("IsLoading");

        if (!isLoading)
        {
            mapTemplateBuilder.setItemList(createFullList(ctx, name, obj, listener));
        }
        else
        {
            // The loading state is shown with a loading Pane in place of the item list.
            mapTemplateBuilder.setPane(new Pane.Builder()
                    .setLoading(true).build());
        }

        return mapTemplateBuilder.build();
    }

    @Override
    public Template create(CarContext ctx, String name, JSONObject obj,
                           final ActionListener listener)
                                    throws Exception
    {
        Template theTemplate = null;

        // Map templates need car app API level 5
        if (CarService.isLevelSupported(ctx, 5))
        {
            theTemplate = createMapTemplate(ctx, name, obj, listener);
        }
        else
        {
            theTemplate = createListTemplate(ctx, name, obj, listener);
        }

        return theTemplate;
    }
}
