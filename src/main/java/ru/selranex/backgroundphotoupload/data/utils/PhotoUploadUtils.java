/*
 * Declares an empty abstract class with no fields or methods.
 */
package ru.selranex.backgroundphotoupload.data.utils;

public abstract class PhotoUploadUtils
{
}
