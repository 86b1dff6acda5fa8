/* Stand-in for the RuStore push client SDK (not served by any registry here): only the members this app calls. */
package ru.rustore.sdk.pushclient.messaging.model;

/** The notification part of a push message; every field may be null. */
public class Notification {
    private final String title;
    private final String body;
    private final String clickAction;
    private final String color;
    private final String icon;

    public Notification(String title, String body, String clickAction, String color, String icon) {
        this.title = title;
        this.body = body;
        this.clickAction = clickAction;
        this.color = color;
        this.icon = icon;
    }

    public String getBody() {
        return body;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
