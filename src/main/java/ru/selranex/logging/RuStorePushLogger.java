/*
 * Adapts the push library's Logger interface to the platform log, mapping each level to the
 * matching android.util.Log call under one fixed tag. createLogger derives child loggers whose
 * tags are chained with colons.
 */
package ru.selranex.logging;

import com.vk.push.common.Logger;

import androidx.annotation.NonNull;

public class RuStorePushLogger implements Logger {

  /**
   * May be null, in which case createLogger uses the appended part alone instead of prefixing it.
   */
  private final String tag;

  public RuStorePushLogger(String tag) {
    this.tag = tag;
  }

  @Override
  public void debug(@NonNull String message, Throwable throwable) {
    android.util.Log.d(tag, message, throwable);
  }

  @Override
  public void error(@NonNull String message, Throwable throwable) {
    android.util.Log.e(tag, message, throwable);
  }

  @Override
  public void info(@NonNull String message, Throwable throwable) {
    android.util.Log.i(tag, message, throwable);
  }

  @Override
  public void verbose(@NonNull String message, Throwable throwable) {
    android.util.Log.v(tag, message, throwable);
  }

  @Override
  public void warn(@NonNull String message, Throwable throwable) {
    android.util.Log.w(tag, message, throwable);
  }

  @NonNull
  @Override
  public Logger createLogger(@NonNull String tagToAppend) {
    String fullTag;

    if (tag != null) {
      // For example, tag "Push" and "Client" give "Push:Client", and a child of that logger
      // created with "x" gets "Push:Client:x".
      fullTag = tag + ":" + tagToAppend;
    } else {
      fullTag = tagToAppend;
    }

    return new RuStorePushLogger(fullTag);
  }

  @NonNull
  @Override
  public Logger createLogger(@NonNull Object clazz) {
    String fullTag;
    // With a tag, the object's toString() is appended; without one the object's toString()
    // is used alone.
    if (tag != null) {
      fullTag = tag + ":" + clazz;
    } else {
      fullTag = String.valueOf(clazz);
    }
    return new RuStorePushLogger(fullTag);
  }
}
