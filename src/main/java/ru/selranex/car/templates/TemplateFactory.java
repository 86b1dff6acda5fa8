/*
 * Builds car screen templates by name. create looks up a registered TemplateCreator whose
 * templateName matches, hands it the JSON data and the shared ActionListener, and returns its
 * template. Every failure path (null arguments, an unknown name, a null result or any Throwable)
 * logs the details and returns an error message template instead. That template's Exit button asks
 * the listener to finish on a critical error.
 */
package ru.selranex.car.templates;

import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import java.util.Vector;

import org.json.JSONObject;

import ru.selranex.logging.Log;

public class TemplateFactory
{
    /**
     * Creators are searched in registration order, and the first one whose templateName matches
     * wins.
     */
    private final Vector<TemplateCreator> mCreators;

    private final CarContext mContext;
    private final ActionListener mActionListener;

    private static final String TAG = "Grym/Car/T/Factory";

    public TemplateFactory(CarContext ctx, ActionListener listener) {
        mContext = ctx;
        mActionListener = listener;
        mCreators = new Vector<>();

        mCreators.add(new Search());
        mCreators.add(new SearchResult());
        mCreators.add(new ObjectInfo());
        mCreators.add(new PlaceListNavigation());
        mCreators.add(new RoutePreviewNavigation());
        mCreators.add(new Navigation());
        mCreators.add(new Message());
        mCreators.add(new Settings());
        mCreators.add(new Rubrics());
    }

    /**
     * Public error screen with the given title and text and a single Exit action. The app icon is
     * added only if IconFactory returns one.
     */
    public Template crashMessage(String title, String text)
    {
        MessageTemplate.Builder mesTemplateBuilder =
                new MessageTemplate.Builder(text)
                        .setTitle(title)
                        .addAction(new Action.Builder()
                                .setTitle("Exit")
                                .setOnClickListener(() -> mActionListener.finishOnCriticalError()).build());

        CarIcon mesCarIcon = IconFactory.get(mContext, "AppIcon");

        if (mesCarIcon != null)
        {
            mesTemplateBuilder.setIcon(mesCarIcon);
        }

        return mesTemplateBuilder.build();
    }

	public Template create(String templName, String name, JSONObject obj)
    {
        // Arguments are checked up front so the error text can show "<null>" for whichever one was
        // missing, instead of failing later while logging or building.
        if (mContext == null || templName == null || obj == null || name == null)
        {
            return crashMessage(
                    "Parameters cannot be null",
                    templName == null ? "<null>" : templName,
                    name == null ? "<null>" : name,
                    obj == null ? "<null>" : obj.toString());
        }

        Template newTemplate = null;

        try
        {
            Log.i(TAG, "Get " + templName + "." + name);

            TemplateCreator creator = null;

            for (TemplateCreator curCreator : mCreators)
            {
                if (templName.equals(curCreator.templateName()))
                {
                    creator = curCreator;
                    break;
                }
            }

            if (creator == null)
            {
                return crashMessage(
                        "Could not find creator for template", templName,
                                name, obj.toString());
            }

            newTemplate = creator.create(mContext, name, obj, mActionListener);

            if (newTemplate == null)
            {
                return crashMessage(
                        "Creator returned null template", templName,
                                name, obj.toString());
            }
        }
        catch (Throwable th)
        {
            // Catching Throwable rather than just Exception means errors thrown while building a
            // screen still end as an error template instead of escaping to the caller.
            Log.e(TAG, "Template creation exception: ", th);

            return crashMessage(th.toString(),
                    templName, name, obj.toString());
        }

        return newTemplate;
    }

    /**
     * Logs the failure together with the raw JSON, then builds a screen titled from the template
     * and screen names. For example, "Settings" and "main" give "Settings.main Factory Error",
     * with the error as the body text.
     */
    private Template crashMessage(String error, String templName, String name, String data)
    {
        Log.e(TAG, "Returning error stub template for "
                            + templName + "." + name + ": "
                            + error
                            + " DATA: " + data);

        return crashMessage(templName + "." + name + " Factory Error", error);
    }
}
