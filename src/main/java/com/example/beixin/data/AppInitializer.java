/*
 * A lazily created singleton lays out the app's storage. initDirs builds voice, data and cache
 * directories under rootDirName, inside the external storage root or the app's files directory. It
 * creates any that are missing. With a baseDomain, each directory is scoped to that domain and
 * user name. getDataDir and getImageDir return null-based results until initDirs has run.
 */
package com.example.beixin.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppInitializer {
  private static AppInitializer         instance     = null;
  public static String                  rootDirName  = "belvavio_online/";

  private static File                         baseDir      = null;

  private File                          voiceDir     = null;
  private File                          dataDir      = null;
  private File                          cacheDir     = null;

  private AppInitializer() {

  }

  public static AppInitializer getInstance() {
    if (instance == null) {
      instance = new AppInitializer();
    }
    return instance;
  }

  /**
   * When external storage exists, it is returned without being cached, so baseDir stays null and
   * the check runs again on every call. Only the files-directory fallback is cached.
   */
  private static File getBaseDir(Context context) {
    if (baseDir == null) {
      File dir = Environment.getExternalStorageDirectory();
      if (dir.exists()) {
        return dir;
      } else {
        baseDir = context.getFilesDir();
      }
    }
    return baseDir;
  }
  /**
   * With domain "a.com" and user "u1" the path is "belvavio_online/a.com/u1/". With a null domain
   * it is "belvavio_online//". A null username appends the text "null".
   */
  private static File buildDataDir(String baseDomain, String username,  Context context) {
    StringBuilder dataDirPathBuilder = new StringBuilder();
    if(baseDomain == null){
      dataDirPathBuilder.append(rootDirName).append("/");
    }else {
      dataDirPathBuilder
          .append(rootDirName)
          .append(baseDomain).append("/")
          .append(username).append("/");
    }
    return new File(getBaseDir(context), dataDirPathBuilder.toString());
  }

  /**
   * The voice directory is the data directory's path plus "voice/", in both branches.
   */
  private static File buildVoiceDir(String baseDomain, String username,  Context context) {
    StringBuilder voiceDirPathBuilder = new StringBuilder();
    if(baseDomain == null){
      voiceDirPathBuilder.append(rootDirName).append("/voice/");
    }else {
      voiceDirPathBuilder
          .append(rootDirName)
          .append(baseDomain).append("/")
          .append(username).append("/voice/");
    }
    return new File(getBaseDir(context), voiceDirPathBuilder.toString());
  }

  private static File buildCacheDir(String baseDomain, String username,  Context context) {
    StringBuilder cacheDirPathBuilder = new StringBuilder();
    if(baseDomain == null){
      cacheDirPathBuilder
          .append(rootDirName)
          .append("/cache/");
    }else {
      cacheDirPathBuilder
          .append(rootDirName)
          .append(baseDomain).append("/")
          .append(username).append("/cache/");
    }
    return new File(getBaseDir(context), cacheDirPathBuilder.toString());
  }
  
  /**
   * The three directories are recomputed on every call, so calling again with another domain or
   * user switches all of them.
   */
  public void initDirs(String baseDomain, String username, Context context) {
    context.getPackageName();

    voiceDir = buildVoiceDir(baseDomain, username, context);
    if (!voiceDir.exists()) {
      voiceDir.mkdirs();
    }

    dataDir = buildDataDir(baseDomain, username, context);
    if (!dataDir.exists()) {
      dataDir.mkdirs();
    }

    cacheDir = buildCacheDir(baseDomain, username, context);
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }

  }
  
  public File getDataDir() {
    return dataDir;
  }

  /** Where pictures the user saves go. */
  public File getImageDir() {
    // The folder is created on each call, so callers can write into it at once.
    File imageDir = new File(dataDir, "images");
    imageDir.mkdirs();
    return imageDir;
  }
}
