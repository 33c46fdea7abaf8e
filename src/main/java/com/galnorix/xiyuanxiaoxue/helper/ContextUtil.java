/*
 * Application subclass that runs once when the process starts. It publishes itself through two
 * static references, creates image and download folders on external storage, turns on JPush debug
 * logging and starts JPush, then sets up the shared Universal Image Loader. The steps in onCreate
 * must stay in order, because the loader's disk cache is built on the cacheDirs directory that is
 * assigned first. Other code reaches the application through getInstance or mApp, and reaches the
 * external image path through getCacheDirPath.
 */
package com.galnorix.xiyuanxiaoxue.helper;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 存放全局公共变量。
 */
public class ContextUtil extends Application {
    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static ContextUtil instance;
	public static ContextUtil mApp;

	private static String cacheDir;

	
    /**
     * 获取单例
     */
    public static ContextUtil getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
		mApp = this;

		

		// cacheDirs must be assigned before initImageLoader runs, because the UnlimitedDiscCache
		// built there wraps this directory. StorageUtils chooses where the folder is placed.
		cacheDirs = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"XiYuan/image");
		initCacheDirPath();
		initCacheDirPath1();
		// 开启极光推送的调试日志
		JPushInterface.setDebugMode(true); 
		// 初始化极光推送
		JPushInterface.init(getApplicationContext());
		
		initImageLoader(getApplicationContext());


    }
    
    


	private static final String TAG = "JPush";

    
    // 初始化ImageLoader
			public static void initImageLoader(Context context) {

				// Five loader threads at below-normal priority, taken LIFO so the newest request
				// loads first. A 10 MB frequency-limited memory cache, and a disk cache in
				// cacheDirs with MD5-named files.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context)
						.threadPoolSize(5)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(
								new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
						.memoryCacheSize(10 * 1024 * 1024)
						.diskCacheSize(500 * 1024 * 1024)
						.diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 还有个类叫HashCodeFileNameGenerator可选
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.discCacheFileCount(100)
						.diskCache(new UnlimitedDiscCache(cacheDirs))
						.defaultDisplayImageOptions(
								DisplayImageOptions.createSimple())
						.imageDownloader(
								new BaseImageDownloader(context, 10 * 1000, 30 * 1000)) // connectTimeout
																						// (10
																						// s),
																						// readTimeout
																						// (30
																						// s)
																						// 超时时间
						.writeDebugLogs() // Remove for releaseapp
						.build();
				ImageLoader.getInstance().init(config);

			}

		/**
		 * Acts only when external storage is mounted. It then stores "<external
		 * root>/XiYuan/image/" in cacheDir and creates the folder if it is missing. Otherwise
		 * cacheDir stays unset, and getCacheDirPath returns null.
		 */
		private void initCacheDirPath() {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				String path = sdcardDir.getPath() + "/XiYuan/image/";
				cacheDir = path;
				File path1 = new File(path);
				if (!path1.exists()) {
					path1.mkdirs();
				}

			}
		}

		/**
		 * 存储路径
		 */
		public String getCacheDirPath() {


			return cacheDir;
		}

		/**
		 * Creates "<external root>/XiYuan/download/" only when external storage is mounted. Unlike
		 * the image path, this path is not saved anywhere.
		 */
		private void initCacheDirPath1() {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				String path = sdcardDir.getPath() + "/XiYuan/download/";
				File path1 = new File(path);
				if (!path1.exists()) {
					path1.mkdirs();
				}

			}
		}
		/**
		 * The image cache directory from StorageUtils, used by the loader's disk cache. It is
		 * separate from the cacheDir string.
		 */
		static File cacheDirs;

}
