/*
 * Callback that templates use to report clicks, visible list ranges and critical errors.
 */
package ru.selranex.car.templates;

public interface ActionListener
{
    void clicked( String templateName, final String actionId, final String extraData );
    void itemsVisible( String listType, int minIndex, int maxIndex );
    void finishOnCriticalError();
}
