package com.example.beixin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import b.a.a.c;
import b.a.a.d;

public class FileUploader {
  
  public static void compress(Context context, String originPath, final UploadCallback callback) {
    c.a(context)
        .a(new File(originPath))
        .a(100)
        .a(new d() {
          @Override
          public void a() {
            // 开始采样压缩，这里可以用来处理 loading 显示
          }
  
          @Override
          public void a(File file) {
            final String desPath = file.getAbsolutePath();
            deliverResult(desPath, callback);
          }
  
          @Override
          public void a(Throwable e) {
            // 出错了，可以用来隐藏 loading 显示
          }
        })
        .a();
  }
  
  private static void deliverResult(String desPath, final UploadCallback callback){
    if(callback == null) return;
    
    synchronized (FileUploader.class) {
      if (!TextUtils.isEmpty(desPath)) {
        final String result = desPath;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            callback.onCompressed(result);
          }
        });
      }
    }
  }
  
  public interface UploadCallback {
    void onCompressed(String desPath);
  }
}
