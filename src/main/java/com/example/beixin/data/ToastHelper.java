/*
 * A singleton reuses one Toast for every message. It is built from the first context passed in.
 * show updates that Toast's text and shows it, and ignores null or empty messages.
 */
package com.example.beixin.data;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
  private static ToastHelper   instance = null;
  public static Toast          toast;
  
  private ToastHelper(Context context) {
    super();
    toast = new Toast(context);
    toast.setDuration(Toast.LENGTH_SHORT);
    // The view comes from a makeText toast because setText needs a view of that form.
    toast.setView(Toast.makeText(context, "", Toast.LENGTH_SHORT).getView());
  }

  public static ToastHelper getInstance(Context context) {
    synchronized (ToastHelper.class) {
      if (instance == null)
        instance = new ToastHelper(context);
    }
    return instance;
  }

  public void show(String msg) {
    if (toast != null && !TextUtils.isEmpty(msg)) {
      toast.setText(msg);
      toast.show();
    }
  }

}
