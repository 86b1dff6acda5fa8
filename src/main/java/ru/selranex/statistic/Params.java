/*
 * Shared parameter-name strings for events: content type, item category, id, name and value.
 */
package ru.selranex.statistic;

/**
 * Common parameter names.
 */
public class Params {
    public static final String CONTENT_TYPE = "content_type";
    public static final String ITEM_CATEGORY = "item_category";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String VALUE = "value";
}
