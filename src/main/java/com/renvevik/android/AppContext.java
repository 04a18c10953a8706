/*
 * Sets up the application process: onCreate brings up the X5 web engine, the xUtils network
 * framework, the cached cookie and token values and the image loader. Outside the TCMS service
 * process it then starts the OpenIM, feedback and Alibaba media SDKs. Static fields hold login
 * state and preference keys so any class can reach them without a reference, and getInstance and
 * getContext expose the application once onCreate has run. The property methods all hand off to
 * PropertyStore bound to this application, and loadPackageInfo never returns null.
 */
package com.renvevik.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.mobileim.ui.contact.ContactsFragment;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.wxlib.util.SysUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renvevik.android.entry.LoginUser;
import com.renvevik.android.utils.PreferenceUtils;
import com.taobao.openimui.sample.InitHelper;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.xutils.common.util.FileUtil;
import org.xutils.x;

public class AppContext extends Application {
    public static final String APP_NAME = "suny100";
    private static final String LOG_TAG = "AppContext";
    private static AppContext instance;
    /**
     * Assigned only inside isTcmsServiceProcess, so getContext returns null until onCreate has
     * passed the image loader setup and reached that check.
     */
    private static Context appContext;
    public static String CACHE_COOKIES_KEY = "CACHECOOKIES";
    public static String CACHE_TOKEN_KEY = "CACHETOKEN";
    public static String USER_ID_KEY = "USER_ID";
    public static String USER_PWD_KEY = "USER_PWD";
    public static String USER_ICON_KEY = "USER_ICON";
    public static String SESSION_ID_KEY = "SESSION_ID";
    public static String TOKEN_KEY = "TOKEN";
    public static String IM_PASSWORD_KEY = "IM_PASSWORD";
    public static String USER_PHOTO_KEY = "USER_PHOTO";
    public static String KEY_USER_ACCOUNT = "user_account";
    public static final String IM_APP_KEY = "suny100im";
    /** The server session of the logged-in user, sent as the JSESSIONID cookie. */
    public static String sessionId;
    public static LoginUser currentUser;
    public static String feedbackKey = "";
    public static String cacheCookies = null;
    public static String cacheToken = null;
    public static String PACKAGE_NAME = "com.renvevik.android";
    public static final int LIMIT = 20;
    public List<ContactsFragment.ContactImpl> contacts;

    public static Context getContext() {
        return appContext;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate initialises the SDKs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already answers for any code the initialisers below run.
        instance = this;
        QbSdk.initX5Environment(this, null);

        // Must come before loadCachedSettings, which reads preferences through x.app(), the
        // application that x.Ext.init registers.
        initXutils();
        loadCachedSettings();
        initImageLoader();
        // 加载反馈key
        feedbackKey = getResources().getString(R.string.feedback_key);
        // The OpenIM, feedback and media SDK setup runs only in the main process, and the TCMS
        // service process skips it. The check itself also fills appContext, so it runs in every
        // process.
        if (!isTcmsServiceProcess()) { // 非TCMS服务进程
            //初始化openIM
            InitHelper.initYWSDK(this);
            //初始化反馈
            InitHelper.initFeedBack(this);
            // Initialisation finishes asynchronously: HTTPDNS and media SDK logging are switched
            // on only in onSuccess, and a failure is just logged with its code and message.
            AlibabaSDK.asyncInit(this, new InitResultCallback() {
                @Override
                public void onSuccess() {
                    Log.e(LOG_TAG, "-----initTaeSDK----onSuccess()-------");
                    MediaService mediaService = AlibabaSDK.getService(MediaService.class);
                    // 开启 HTTPDNS
                    MediaService.enableHttpDNS();
                    // 开启阿里多媒体SDK日志
                    MediaService.enableLog();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.e(LOG_TAG, "-------onFailure----msg:" + msg + "  code:" + code);
                }
            });


        }
    }

    /**
     * appContext 为全局上下文变量
     */
    private boolean isTcmsServiceProcess() {
        SysUtil.setApplication(this);
        appContext = getApplicationContext();
        return SysUtil.isTCMSServiceProcess(appContext);
    }

    /**
     * 网络框架初始化
     */
    private void initXutils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    /**
     * 加载设置
     */
    private void loadCachedSettings() {
        // 加载Cookies
        cacheCookies = PreferenceUtils.getPreference(x.app(),
                CACHE_COOKIES_KEY, "").toString();

        // 加载缓存Token
        cacheToken = PreferenceUtils.getPreference(x.app(),
                CACHE_TOKEN_KEY, "").toString();
    }

    /**
     * 获取实例
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * properties文件 是否存在某属性
     */
    public boolean hasProperty(String key) {
        // Loads the whole Properties through getProperties on every call and then tests for the
        // key.
        return getProperties().containsKey(key);
    }

    public List<ContactsFragment.ContactImpl> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactsFragment.ContactImpl> contacts) {
        this.contacts = contacts;
    }

    private void initCloudChannel(Context applicationContext) {
        Log.d(LOG_TAG, "initCloudChannel: ");
        PushServiceFactory.init(applicationContext);
        // Registration uses the same context that PushServiceFactory.init was just given; the
        // callback only logs whether it succeeded.
        PushServiceFactory.getCloudPushService().register(applicationContext, new
                CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(LOG_TAG, "init cloudchannel success");
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.d(LOG_TAG, "init cloudchannel failed -- errorcode:" + errorCode +
                                " -- errorMessage:" +
                                errorMessage);
                    }
                });

    }

    public void saveProperties(Properties ps) {
        PropertyStore.of(this).save(ps);
    }

    public Properties getProperties() {
        return PropertyStore.of(this).load();
    }

    public void putProperty(String key, String value) {
        PropertyStore.of(this).put(key, value);
    }

    public String getProperty(String key) {
        return PropertyStore.of(this).get(key);
    }

    public void removeProperties(String... keys) {
        PropertyStore.of(this).remove(keys);
    }

    public PackageInfo loadPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // A NameNotFoundException leaves packageInfo null, and an empty PackageInfo is returned
        // instead. Callers never see null, but they may read default fields such as a null
        // versionName.
        if (packageInfo == null)
            packageInfo = new PackageInfo();
        return packageInfo;
    }

    private void initImageLoader() {

        // These are the defaults for every display call: a light grey placeholder while loading,
        // the view reset before each load, memory and disk caching, EXIF orientation honoured, and
        // RGB_565 bitmaps at two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#f0f0f0")))
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // One eighth of the per-process heap limit, in bytes: a memory class of 128 MB gives 128 *
        // 1024 * 1024 / 8 = 16,777,216 bytes, or 16 MB.
        int memCacheSize = am.getMemoryClass() * 1024 * 1024 / 8;

        File cacheDir = FileUtil.getCacheDir("cache");
        // When xUtils finds no cache directory, ImageLoader is left uninitialised.
        if (cacheDir != null) {
            File dir = new File(cacheDir.getAbsolutePath());

            // Three download threads, newest request first (LIFO), MD5-named files on disk, and a
            // 5 s connect and 30 s read timeout. Because an UnlimitedDiskCache is passed
            // explicitly, the 50 MB diskCacheSize does not bound it.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)

                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCache(new UsingFreqLimitedMemoryCache(memCacheSize))
                    .memoryCacheSize(memCacheSize)
                    .diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCache(new UnlimitedDiskCache(dir))
                    .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                    .defaultDisplayImageOptions(options)
                    .build();

            ImageLoader.getInstance().init(config);
        }
    }

}
