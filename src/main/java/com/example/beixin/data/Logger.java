/*
 * Wraps android.util.Log with the application class's simple name as the tag. The static block
 * sets enabled to false, so info, debug and error print nothing as written.
 */
package com.example.beixin.data;

import android.util.Log;

import com.example.beixin.BelvaVioApplication;

public class Logger {
  private static boolean           enabled = true;
  public static final String       tag     = BelvaVioApplication.class.getSimpleName();

  static {
    enabled = false;
  }

  public static void info(String msg) {
    if (enabled)
      Log.i(tag, msg);
  }

  public static void debug(String msg) {
    if (enabled)
      Log.d(tag, msg);
  }

  public static void error(String msg) {
    if (enabled)
      Log.e(tag, msg);
  }

}
