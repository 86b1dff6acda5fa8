/*
 * Builds the car screen that shows details of one place from a JSON payload. When the host
 * supports API level 5 it uses a MapTemplate with a Pane; otherwise it uses a
 * PlaceListNavigationTemplate with an item list. Both layouts share the main row (a title, a
 * rating and status line ending in a distance span, then a general info line) and report taps on
 * the phone and route entries to the listener as Phone and Route, with the caller's user data. The
 * map action strip is built on the first call that needs it and then kept in the instance, while
 * the other strip is rebuilt on every call. While IsLoading is set, only the loading state is
 * shown and Info is not read.
 */
package ru.selranex.car.templates;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarText;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.Header;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Pane;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.MapController;
import androidx.car.app.navigation.model.MapTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;

import org.json.JSONObject;

import ru.selranex.car.CarService;

public class ObjectInfo implements TemplateCreator {
    private static final String TAG = "Grym/Car/T/ObjectInfo";
    /**
     * Map action strip cached for the life of this creator. It is built from the first call's
     * arguments and reused afterwards, so a later call's user data, listener or JSON do not change
     * it.
     */
    private ActionStrip mMapStrip;

    /**
     * Skips null rows, since the phone and routing blocks return null when their data is missing.
     */
    private void addRow(ItemList.Builder aItems, Row aRow) {
        if (null != aRow) {
            aItems.addItem(aRow);
        }
    }

    private void addText(Row.Builder aRowBuilder, CarText aText) {
        if (aText != null) {
            aRowBuilder.addText(aText);
        }
    }

    /**
     * Unlike the CarText variant, this one also skips empty text, so an empty sequence adds
     * nothing to the row.
     */
    private void addText(Row.Builder aRowBuilder, CharSequence aText) {
        if (aText != null && aText.length() > 0) {
            aRowBuilder.addText(aText);
        }
    }

    /**
     * Builds the line rating, status, distance. With Rating 4, WorkStatus Open and not closed, it
     * gives "★4 • Open •  ", with yellow over "★4" and the distance span on the last space. With
     * no rating and IsClosed true, the line is only the single space that carries the distance
     * span. A missing Distance defaults to 0.
     */
    private CharSequence createFirstMainBlockLine(CarContext aContext, JSONObject aJson) {
        StringBuilder builder = new StringBuilder();

        // Rating
        int rating = aJson.optInt("Rating", -1);
        int colorSpanStart = 0;
        if (rating >= 0) {
            builder.append("\u2605");
            builder.append(rating);
            // Marks where the rating text ends, so the colour span covers just the star and the
            // number.
            colorSpanStart = builder.length();
        }

        // Status
        boolean isClosed = aJson.optBoolean("IsClosed");

        if (!isClosed) {
            String workStatus = aJson.optString("WorkStatus");
            if (!workStatus.isEmpty()) {

                // Append separator
                if (builder.length() > 0) {
                    builder.append(' ');
                    builder.append("\u2022");
                    builder.append(' ');
                }

                builder.append(workStatus);
            }
        }

        // Append separator
        if (builder.length() > 0) {
            builder.append(' ');
            builder.append("\u2022");
            builder.append(' ');
        }
        // Distance - as span.
        builder.append(' ');

        SpannableString result = new SpannableString(builder);
        // A rating of 0 still prints "★0" but gets no yellow span.
        if ((rating > 0) && (colorSpanStart > 0)) {
            result.setSpan(
                ForegroundCarColorSpan.create(CarColor.YELLOW),
                0, colorSpanStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        double distance = aJson.optDouble("Distance", 0);
        // The span covers the final character, the space appended above, so that space must stay
        // last.
        result.setSpan(
            Helper.getDistanceSpan(distance),
            builder.length() - 1, builder.length(),
            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return result;
    }

    /**
     * Adds item rows in a fixed order: the main block and the phone row from the Info object, then
     * routing from the top-level RouteInfo object. getJSONObject throws when Info is missing, and
     * the exception propagates out of create.
     */
    private ItemList createItems(CarContext aContext, JSONObject aJson,
                                    String aUserData, ActionListener aActionListener) throws Exception {
        JSONObject json = aJson.getJSONObject("Info");

        ItemList.Builder items = new ItemList.Builder();

        addRow(items, createMainBlock(aContext, json));
        addRow(items, createPhoneBlock(json, aUserData, aActionListener));
        addRow(items, createRoutingBlock(aJson.optJSONObject("RouteInfo"), aUserData, aActionListener));

        return items.build();
    }

    private Row createMainBlock(CarContext aContext, JSONObject aJson) {
        Row.Builder mainBlock = new Row.Builder();
        mainBlock.setTitle(aJson.optString("Title"));

        addText(mainBlock, createFirstMainBlockLine(aContext, aJson));
        addText(mainBlock, createSecondMainBlockLine(aContext, aJson));

        return mainBlock.build();
    }

    /**
     * List layout for hosts below API level 5. Below level 4, one combined strip is used and no
     * map strip is built. From level 4 up, the strips are split and the cached map strip is filled
     * on first use.
     */
    private Template createPLaceListTemplate(CarContext aContext,
                                             String aUserData, JSONObject aJson,
                                             ActionListener aActionListener) throws Exception {
        boolean loading = aJson.optBoolean("IsLoading");

        PlaceListNavigationTemplate.Builder builder = new PlaceListNavigationTemplate.Builder().
                setTitle(""). // TODO: add title?? Or header?
                setHeaderAction(Action.BACK).
                setLoading(loading);

        ActionStrip strip;
        if (!CarService.isLevelSupported(aContext, 4)) {
            strip = ActionFactory.getStrip(aContext, aUserData, aActionListener, aJson);
        } else {
            strip = ActionFactory.getNonMapStrip(aContext, aUserData, aActionListener, aJson);

            if (null == mMapStrip) {
                mMapStrip = ActionFactory.getMapStrip(aContext, aUserData, aActionListener, aJson);
            }
        }

        if (null != strip) {
            builder.setActionStrip(strip);
        }

        if (null != mMapStrip) {
            builder.setMapActionStrip(mMapStrip);
        }

        // While loading, no item list is set, so Info and RouteInfo are not read.
        if (false == loading) {
            builder.setItemList(createItems(aContext, aJson, aUserData, aActionListener));
        }

        return builder.build();
    }

    /**
     * Returns null when Phone is missing or empty. Otherwise it returns a browsable row whose tap
     * reports the Phone action with no extra data.
     */
    private Row createPhoneBlock(JSONObject aJson, String aUserData, ActionListener aActionListener) {
        String phone = aJson.optString("Phone");
        if (phone.isEmpty()) {
            return null;
        }

        return new Row.Builder()
            .setTitle(phone)
            .setBrowsable(true)
            .setOnClickListener(() -> aActionListener.clicked(aUserData, "Phone", null))
            .build();
    }

    /**
     * The title is two spaces, a bullet, a space and the ArrivalTime text. The duration span from
     * Duration sits on index 0, and the second space separates it from the bullet. A missing
     * Duration is passed on as NaN from optDouble, and a null RouteInfo gives no row.
     */
    private Row createRoutingBlock(JSONObject aJson, String aUserData, ActionListener aActionListener) {
        if (null == aJson)  {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        // As span.
        builder.append("  "); // First space carries the duration span.
        builder.append("\u2022");
        builder.append(' ');
        builder.append(aJson.optString("ArrivalTime"));

        SpannableString result = new SpannableString(builder);
        result.setSpan(Helper.getDurationSpan(aJson.optDouble("Duration")),
            0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return new Row.Builder()
                .setTitle(result)
                .setBrowsable(true)
                .setOnClickListener(() -> aActionListener.clicked(aUserData, "Route", null))
                .build();
    }

    private CarText createSecondMainBlockLine(CarContext aContext, JSONObject aJson) {
        return Helper.createCardGeneralInfoLine(aContext, aJson);
    }

    // TemplateCreator.
    @NonNull
    @Override
    public Template create(CarContext aContext,
                                    String aUserData, JSONObject aJson,
                                    ActionListener aActionListener) throws Exception {
        // Level 5 selects the MapTemplate with a Pane; any lower level falls back to the place
        // list template.
        if (CarService.isLevelSupported(aContext, 5)) {
            return createMapTemplate(aContext, aUserData, aJson, aActionListener);
        }
        return createPLaceListTemplate(aContext, aUserData, aJson, aActionListener);
    }

    /**
     * Map layout with a back header and an empty title, a non-map strip rebuilt on each call, and
     * the cached map strip wrapped in a MapController. The pane shows the main row plus up to two
     * actions: Phone when Phone is present, and the Route action titled by RouteTitle. RouteInfo
     * is not read here, unlike in the list layout.
     */
    public Template createMapTemplate(CarContext aContext,
                                     String aUserData, JSONObject aJson,
                                     ActionListener aActionListener) throws Exception {
        Header.Builder headerBuilder = new Header.Builder().
            setTitle("").
            setStartHeaderAction(Action.BACK);

        MapTemplate.Builder templateBuilder = new MapTemplate.Builder().
            setHeader(headerBuilder.build());

        ActionStrip strip = ActionFactory.getNonMapStrip(aContext, aUserData, aActionListener, aJson);
        if (null == mMapStrip) {
            mMapStrip = ActionFactory.getMapStrip(aContext, aUserData, aActionListener, aJson);
        }

        if (null != strip) {
            templateBuilder.setActionStrip(strip);
        }

        if (null != mMapStrip) {
            MapController.Builder builder = new MapController.Builder().
                    setMapActionStrip(mMapStrip);
            templateBuilder.setMapController(builder.build());
        }

        boolean loading = aJson.optBoolean("IsLoading");

        Pane.Builder pane = new Pane.Builder()
                .setLoading(loading);
        if (!loading) {
            // Read only when not loading. getJSONObject throws if Info is absent, and the
            // exception leaves create.
            JSONObject json = aJson.getJSONObject("Info");

            pane.addRow(createMainBlock(aContext, json));
            // Whether the action appears depends on Phone, but its label comes from PhoneTitle, so
            // an empty PhoneTitle still adds the action.
            if (!json.optString("Phone").isEmpty()) {
                pane.addAction(new Action.Builder()
                        .setTitle(json.optString("PhoneTitle"))
                        .setOnClickListener(() -> aActionListener.clicked(aUserData, "Phone", null))
                        .build());
            }
            String title = json.optString("RouteTitle");
            // The route action is added only when RouteTitle is not empty, and is marked primary.
            if (!title.isEmpty()) {
                pane.addAction(new Action.Builder()
                        .setTitle(title)
                        .setOnClickListener(() -> aActionListener.clicked(aUserData, "Route", null))
                        .setFlags(Action.FLAG_PRIMARY)
                        .setBackgroundColor(CarColor.GREEN)
                        .build());
            }
        }

        templateBuilder.setPane(pane.build());

        return templateBuilder.build();
    }

    /**
     * Fixed name for this creator, whichever template create returns.
     */
    @Override
    public String templateName() {
        return "ObjectInfo";
    }
}
