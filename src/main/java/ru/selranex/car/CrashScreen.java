/*
 * Car screen that shows a crash message. TemplateFactory builds the template once in the
 * constructor, and onGetTemplate always returns that same instance.
 */
package ru.selranex.car;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Template;

import ru.selranex.car.templates.TemplateFactory;

public final class CrashScreen extends Screen {
    private static final String TAG = "Grym/CrashScreen";
    private final Template mTemplate;

    public CrashScreen(CarContext ctx, TemplateFactory factory, String text, String action) {
        super(ctx);
        mTemplate = factory.crashMessage(text, action);
    }

    @Override
    public Template onGetTemplate() {
        return mTemplate;
    }
}
