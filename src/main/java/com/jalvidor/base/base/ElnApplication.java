/*
 * Application entry point: onCreate sets up configuration, the file logger, Fresco, Umeng
 * analytics and JPush, then makes the AppRuntime2 that other code reaches through getInstance().
 */
package com.jalvidor.base.base;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.log.FileLogger;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

public class ElnApplication extends BaseApplication {

    /**
     * The cast holds only while this class is the running Application; otherwise it throws
     * ClassCastException.
     */
    public static ElnApplication getInstance() {
        return (ElnApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first among the setup steps, so the server address and the local folders are set
        // before the logger and the SDKs start.
        AppConfig.init(this);
        FLog.setLogInterface(new FileLogger());
        // Java memory and the Java transcoder: no native image code is needed
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        // Umeng reads the app key and the channel from the manifest meta-data UMENG_APPKEY / UMENG_CHANNEL
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        JPushInterface.init(this);
        // appRuntime is assigned only here, as the last step of onCreate.
        appRuntime = new AppRuntime2();
    }

    @Override
    public String getBaseCacheDirName() {
        // Name of the app's cache folder.
        return "ELN";
    }
}
