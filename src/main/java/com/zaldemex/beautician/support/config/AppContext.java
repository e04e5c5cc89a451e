/*
 * Application subclass that runs the app-wide setup and also serves as the shared store. onCreate
 * publishes the instance for getInstance, then initialises the map SDK, the crash handler, the
 * image loader and the static screen size. Activities register in a list so that exitApp or
 * closeOtherActivity can finish them together. saveObject and readObject store and load
 * Serializable objects, such as UserObject, in private files named by keys from Constants.
 */
package com.zaldemex.beautician.support.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {
    /**
     * Shared static state, empty until code elsewhere assigns a value.
     */
    public static String uid = "";
    private static AppContext _context;
    public static int sWidthPix;
    public static int sHeightPix;
    /**
     * Entries stay here until removeActivity is called; neither closing method clears the list.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this Application during the SDK and crash-handler
        // setup that follows.
        _context = this;
        SDKInitializer.initialize(_context);
        CrashHandler crashHandler = CrashHandler.getCrashHandler();
        crashHandler.init(getApplicationContext());
        initImageLoader(_context);
        getDriverInfo();
    }

    private void getDriverInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sWidthPix = dm.widthPixels;
        sHeightPix = dm.heightPixels;
    }

    /**
     * Images are cached on disk in the app's own cache directory under IMAGE_CATCH_PATH, with
     * MD5-hashed file names. LIFO ordering loads the most recently requested images first.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, Constants.IMAGE_CATCH_PATH);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileCount(300).tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static AppContext getInstance() {
        return _context;
    }

    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 从容器中移除Activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出应用
     */
    public void exitApp(Context context) {
        // Finishes every registered activity, then ends the process, so any save must happen
        // before this call. The context argument is not read.
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * 关闭其它页面activity
     *
     * @param context
     */
    public void closeOtherActivity(Context context) {
        // Same loop as exitApp without ending the process. It also finishes the caller if the
        // caller registered itself.
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * 状态的保存
     *
     * @param ser
     * @param file
     * @return
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file, so each key holds only the
            // last object saved under it.
            fos = this.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after the flush succeeds, so false means nothing reliable was written.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, the stream is still null here; the resulting exception is
                // swallowed by the empty catch.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    public void cleanCookie(String file) {
        File data = getFileStreamPath(file);
        data.delete();
    }

    public Serializable readObject(String file) {
        // A missing file returns null without opening a stream, the same result callers get from a
        // failed read.
        if (!isExistDataCache(file)) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Serializable data = null;
        try {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            data = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 类结构已变化的缓存无法再读取，删除之
            if (e instanceof InvalidClassException) {
                File cacheFile = getFileStreamPath(file);
                cacheFile.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    public boolean isReadDataCache(String cachefile) {
        // Deserializes the whole object just to test it, so an unreadable file counts as absent.
        return readObject(cachefile) != null;
    }

}
