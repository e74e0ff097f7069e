/*
 * Application subclass that prepares process-wide services at startup: MultiDex first, then
 * storage directories, the Fresco image pipeline, the OkHttp client used by OkHttpTask, the Kotlin
 * log and SharedPreferences helpers, and Stetho. It keeps a static instance, assigned in
 * attachBaseContext, and an in-memory token with getter and setter.
 */
package com.example.beixin;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.example.beixin.common.AuthInterceptor;
import com.example.beixin.common.UploadInterceptor;
import com.example.beixin.data.AppInitializer;
import com.example.beixin.data.ImageConfigFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;
import com.bravirio.android.kotlin.extract.impl.LogImpl;
import com.bravirio.android.kotlin.extract.sp.SharedPreferenceImpl;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BelvaVioApplication extends Application {

    /**
     * Held only in memory here and not saved, so it is gone when the process ends.
     */
    private String token;

    public static  BelvaVioApplication instance;



    public static synchronized BelvaVioApplication getInstance() {
        if (instance == null) {
            instance = new BelvaVioApplication();
        }
        return instance;
    }



    private void initHttpClient() {
        OkHttpClient.Builder okClient = new OkHttpClient.Builder();

        okClient.addInterceptor(new UploadInterceptor(this));
        okClient.addInterceptor(new AuthInterceptor(this));
        okClient.addNetworkInterceptor(new StethoInterceptor());
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor.Builder().loggable(false).setLevel(Level.BASIC).log(Log.INFO).request("Request").response("Response").build();
        okClient.addInterceptor(loggingInterceptor);


        okClient.connectTimeout(15L, TimeUnit.SECONDS);
        okClient.readTimeout(30L,TimeUnit.SECONDS);
        okClient.writeTimeout(15L, TimeUnit.SECONDS);

        // The client built from these settings is handed to OkHttpTask, so every interceptor and
        // duration set above applies to requests sent through it.
        OkHttpTask.Companion.initClient(okClient.build());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned as soon as the base context is attached, so startup steps and providers, which
        // run before onCreate ends, get this application from getInstance.
        instance= this;
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by startup code.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();



        AppInitializer.getInstance().initDirs(null, null, getApplicationContext());
        ImagePipelineConfig config = ImageConfigFactory.getImagePipeline(this);
        Fresco.initialize(this, config);

        initHttpClient();

         initKotlinExtension();

         Stetho.initializeWithDefaults(this);

    }

    private void initKotlinExtension() {
        LogImpl.INSTANCE.init(false, "belvavio");
        // Opens the preferences file "belvavio" in MODE_PRIVATE, readable only by this app.
        SharedPreferenceImpl.INSTANCE.init(this,"belvavio",Context.MODE_PRIVATE);
    }





}
