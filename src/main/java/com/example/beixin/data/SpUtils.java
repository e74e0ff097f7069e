/*
 * Forwards string preference reads to the SharedPreferenceImpl singleton, passing the context, key
 * and default value through unchanged.
 */
package com.example.beixin.data;

import android.content.Context;

import com.bravirio.android.kotlin.extract.sp.SharedPreferenceImpl;

public class SpUtils {

  public static String getString(Context context, String key, String defValue) {
    return SharedPreferenceImpl.INSTANCE.getString(context, key, defValue);
  }

}
