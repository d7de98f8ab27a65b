/*
 * Sets up process-wide services once, from onCreate, before any screen runs. It stores the
 * application context in a static field, registers the WeChat API, and initialises Fresco with an
 * OkHttp pipeline and its own disk cache. It then enables the share SDK, configures Universal
 * Image Loader and starts analytics with a channel read at runtime.
 */
package com.cymezo.ProfessionalIDPhoto;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.cymezo.ProfessionalIDPhoto.config.AppConfig;
import com.cymezo.ProfessionalIDPhoto.util.ChannelUtils;
import com.cymezo.ProfessionalIDPhoto.util.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.SocializeConstants;

import okhttp3.OkHttpClient;

import java.io.File;

public class DetectionApplication extends Application{

    /**
     * Assigned first in onCreate, so getContext returns it as soon as the Application exists and
     * null before that.
     */
    public static Context appContext;

    /**
     * Created and registered in initWeixin. It is public so code holding the Application reaches
     * this same instance.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        MobclickAgent.setDebugMode(true);
        //设置微信参数
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");
        //初始化微信
        initWeixin();
        //初始化Fresco
        initFresco();
        //友盟分享sdk开启log
        Config.DEBUG = true;
        UMShareAPI.get(this);
        initImageLoader();
        initUmeng();
    }
    private void initUmeng() {
        SocializeConstants.APPKEY="YOUR_UMENG_APP_KEY";
        String channel = ChannelUtils.getChannel(this);
        // The channel from ChannelUtils becomes the analytics channel id; it is logged at error
        // level just before analytics starts.
        MobclickAgent.UMAnalyticsConfig umengConfig = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", channel);
        Logger.error(umengConfig.mChannelId);
        MobclickAgent.startWithConfigure(umengConfig);
    }
    public static Context getContext(){
        return appContext;
    }

    /**
     * The disk cache is a "cacheFile" folder under AppConfig.FILE_PATH that shrinks as free space
     * drops: 100 MiB normally, 50 MiB on low space and 30 MiB on very low space.
     */
    private void initFresco() {
        //图片缓存路径
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(new File(AppConfig.FILE_PATH))
                .setBaseDirectoryName("cacheFile")
                .setMaxCacheSize(104857600L)
                .setMaxCacheSizeOnLowDiskSpace(52428800L)
                .setMaxCacheSizeOnVeryLowDiskSpace(31457280L)
                .build();
        Fresco.initialize(this,OkHttpImagePipelineConfigFactory.newBuilder(this, new OkHttpClient())
                .setMainDiskCacheConfig(diskCacheConfig)
                .build());
    }

    private void initWeixin() {
        //这里填写在微信电平台申请的APPID
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    /**
     * Denying multiple sizes keeps one decoded copy per image URI in the memory cache. init must
     * run once before ImageLoader.getInstance() displays anything.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        //全局初始化此配置
        ImageLoader.getInstance().init(config);
    }
}
