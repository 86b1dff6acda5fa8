/*
 * Contract for a screen builder: templateName gives the key a factory matches on, and create turns
 * JSON data into a car template.
 */
package ru.selranex.car.templates;

import androidx.car.app.CarContext;
import androidx.car.app.model.Template;

import org.json.JSONObject;

public interface TemplateCreator
{
    public String templateName();
    public Template create(CarContext ctx, String name, JSONObject object,
                           final ActionListener listener) throws Exception;
}
