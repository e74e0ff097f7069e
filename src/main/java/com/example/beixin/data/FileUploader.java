/*
 * Compresses an image with Luban, using an ignoreBy threshold of 100, and hands the compressed
 * file's absolute path to the callback on the main thread. A compression error invokes no callback
 * at all.
 */
package com.example.beixin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FileUploader {
  
  public static void compress(Context context, String originPath, final UploadCallback callback) {
    Luban.with(context)
        .load(new File(originPath))
        .ignoreBy(100)
        .setCompressListener(new OnCompressListener() {
          @Override
          public void onStart() {
            // 开始采样压缩，这里可以用来处理 loading 显示
          }
  
          @Override
          public void onSuccess(File file) {
            final String desPath = file.getAbsolutePath();
            deliverResult(desPath, callback);
          }
  
          @Override
          public void onError(Throwable e) {
            // 出错了，可以用来隐藏 loading 显示
          }
        })
        .launch();
  }
  
  private static void deliverResult(String desPath, final UploadCallback callback){
    // A null callback or an empty path means nothing is delivered.
    if(callback == null) return;
    
    synchronized (FileUploader.class) {
      if (!TextUtils.isEmpty(desPath)) {
        final String result = desPath;
        // Posting to the main looper runs onCompressed on the UI thread, whichever thread Luban
        // reported from.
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
