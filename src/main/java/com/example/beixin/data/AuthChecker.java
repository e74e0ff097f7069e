/*
 * This singleton asks the server whether a newer app version exists. It sends the current version
 * name and "Android". When the reply's v_status is "1", it shows a dialog that cannot be dismissed
 * by back or outside touches. Every other outcome (no data, an empty reply, an error) calls
 * dismiss, which notifies the listener and clears the singleton. The activity passed to the first
 * getInstance call is kept until a dismiss with a listener set clears it.
 */
package com.example.beixin.data;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.example.beixin.AppManager;
import com.example.belvavio.data.CommonUtils;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.model.UpdateAppModel;
import com.example.beixin.service.UpdateAppService;
import com.bravirio.okhttptask.OkHttpTask;
import com.example.zhangyi.bxzx_tob_android.R;

import okhttp3.Call;

public class AuthChecker {
  private Activity activity;
  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile AuthChecker instance = null;
  private AuthCallback dismissListener;

  private AuthChecker(Activity activity) {
    this.activity = activity;
  }

  public static AuthChecker getInstance(Activity activity) {
    if (instance == null) {
      synchronized (AuthChecker.class) {
        if (instance == null) {
          instance = new AuthChecker(activity);
        }
      }
    }
    return instance;
  }

  private void showUpdateDialog(final UpdateAppModel model) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.app_name);
    builder.setIcon(com.example.zhangyi.bxzx_tob_android.R.mipmap.ic_launcher);
    builder.setMessage("发现新版本，赶快更新吧！");
    // Only "0" gives an optional update with a cancel button. Any other value forces it: the user
    // can only update or exit the app.
    if(model.getForce_status().equals("0")){
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dismiss();
        }
      });
    }else{
      builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          AppManager.getInstance().exitApp(activity);
        }
      });
    }
    builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // 点击更新时，调用更新程序并且传入要下载的APK的url
        String targetUrl = CommonUtils.toAbsoluteUrl(AuthChecker.this.activity, model.getApp_url().replace("\\", "/"));
        // Backslashes become forward slashes before the URL is made absolute; for example
        // "apk\app.apk" becomes "apk/app.apk".
        startDownloadService(targetUrl);
        dismiss();
      }
    });
    builder.setCancelable(false);
    builder.show();

  }

  private void startDownloadService(String url) {
    Intent intent = new Intent(activity, UpdateAppService.class);
    intent.putExtra("downloadurl", url);
    
    // Without write permission the service is not started, but the dialog is still dismissed by
    // the caller.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      activity.startService(intent);
    }
  }

  private void dismiss() {
    // The singleton is cleared only when a listener is set. Without one, the instance and its
    // activity stay in place.
    if(dismissListener != null){
      dismissListener.onDismiss();
      instance = null;
    }
  }

  /**
   * Returns the singleton so setDismissListener can be chained. The listener has to be in place
   * before a result arrives for dismiss to reach it.
   */
  public AuthChecker checkUpdate() {
    OkHttpTask.get().url("https://onlineapi.campus.example//tchTask/appversion/info")
        .param("app_version", AppManager.getInstance().getVersionName(activity))
        .param("sys_name", "Android")
        .build()
        .queue(new NormalCallBack<BaseModel<UpdateAppModel>>() {
          public void handleModel(BaseModel<UpdateAppModel> baseData, Integer requestTag) {
            if(baseData != null && baseData.getData() != null){
              // Only "1" opens the dialog; null data or any other status dismisses straight away.
              if(baseData.getData().getV_status().equals("1")){
                showUpdateDialog(baseData.getData());
              }else {
                dismiss();
              }
            }else {
              dismiss();
            }
          }

          @Override
          public void empty(Integer requestTag) {
            dismiss();
          }

          @Override
          public void error(Call call, String msg, Integer requestTag) {
            dismiss();
          }

          @Override
          public void success(BaseModel<UpdateAppModel> result, Integer requestTag) {
            handleModel(result, requestTag);
          }

        });
    return instance;
  }

  public void setDismissListener(AuthCallback listener) {
    this.dismissListener = listener;
  }

  public interface AuthCallback{
    void onDismiss();
  }
}
