/*
 * Car screen whose template TemplateFactory builds from a template name, the screen marker and
 * JSON content. setData parses the content, reads HandleBack and builds the template.
 * invalidate(name, content) replaces that data and asks the host to redraw. If building fails,
 * onGetTemplate retries with the current fields.
 */
package ru.selranex.car;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Template;

import org.json.JSONObject;

import ru.selranex.car.templates.ActionListener;
import ru.selranex.car.templates.TemplateFactory;
import ru.selranex.logging.Log;

public final class GenericScreen extends Screen {
    private static final String TAG = "Grym/CarGenericScreen";
    private final TemplateFactory mTemplateFactory;
    private Template mTemplate;
    private JSONObject mJson;
    /**
     * Overwritten by optBoolean, which yields false when HandleBack is missing; the old value
     * stays only when JSON parsing throws first.
     */
    private boolean mHandleBack = true;
    private String mTemplateName;
    private final ActionListener mActionListener;

    public GenericScreen(CarContext ctx, TemplateFactory factory, String templateName, String marker, String content, ActionListener listener) {
        super(ctx);
        mActionListener = listener;
        mTemplateFactory = factory;
        // The marker must be set before setData, because getTemplate passes getMarker() to the
        // factory.
        setMarker(marker);
        setData(templateName, content);
    }

    private Template getTemplate() {
        return mTemplateFactory.create(mTemplateName, getMarker(), mJson);
    }

    private void setData(String templateName, String content) {
        try {
            mTemplateName = templateName;
            mJson = new JSONObject(content);
            mHandleBack = mJson.optBoolean("HandleBack");
            mTemplate = getTemplate();
        } catch (Throwable t) {
            Log.e(TAG, "setData exception: ", t);
        }
    }

    public boolean handleBack() {
        return mHandleBack;
    }

    public void invalidate(String templateName, String content) {
        setData(templateName, content);
        // Screen.invalidate makes the host call onGetTemplate again, which returns the template
        // rebuilt by setData.
        invalidate();
    }

    @Override
    public Template onGetTemplate() {
        // Null when building failed in setData; the build is retried here with whatever name,
        // marker and JSON are current.
        if (mTemplate == null) {
            mTemplate = getTemplate();
        }
        return mTemplate;
    }
}
