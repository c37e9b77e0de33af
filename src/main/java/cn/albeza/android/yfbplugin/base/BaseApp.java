/*
 * Holds application-wide state. This covers a map of HttpConnection plugins guarded by a
 * read/write lock, a PluginFactory for new HTTP plugins and a PayException installed as the
 * default uncaught-exception handler. It also keeps flags for network state, debug mode and device
 * insertion. onCreate must run before any plugin-map method, because it creates the map; it also
 * takes a first network reading and registers a receiver that refreshes that flag on each
 * connectivity broadcast. Activities reach this state by casting getApplication().
 */
package cn.albeza.android.yfbplugin.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.http.HttpConnection;
import cn.albeza.android.yfbplugin.http.PluginFactory;
import cn.albeza.android.yfbplugin.util.NetworkUtils;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BaseApp extends Application {

    /**
     * Public but null until onCreate; reading it directly skips the lock that getPlugin,
     * putPlugin, removePlugin and clearPlugins take.
     */
    public HashMap<String, HttpConnection> plugins;
    private PluginFactory pluginFactory;
    private PayException crashHandler;
    /**
     * False until onCreate takes the first reading; after that it is rewritten on each
     * connectivity broadcast.
     */
    private boolean networkConnected = false;
    /**
     * 调式模式开关
     */
    private boolean debugMode;
    /**
     * 设备是否已插入（耳机孔插拔广播更新）
     */
    private boolean deviceInserted;

    /**
     * Many readers may hold readLock at once, while writeLock is exclusive, so a lookup never
     * overlaps a put, remove or clear.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();

    public HttpConnection getPlugin(String key) {
        // The lock is taken before the try and released in finally; null comes back both for an
        // absent key and when the lookup throws.
        readLock.lock();
        HttpConnection plugin = null;

        try {
            plugin = plugins.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
        }

        return plugin;
    }

    public void setCrashHandler(PayException crashHandler) {
        this.crashHandler = crashHandler;
    }

    public void putPlugin(String key, HttpConnection plugin) {

        writeLock.lock();

        try {

            plugins.put(key, plugin);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            writeLock.unlock();
        }


    }

    public void setNetworkConnected(boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    /**
     * Returns a new HTTP plugin on each call without storing it in plugins; the null check creates
     * the factory if onCreate has not yet done so.
     */
    public HttpConnection createDefaultPlugin() {
        if (null != pluginFactory) {
            return pluginFactory.createPlugin(PluginFactory.TYPE_HTTP,
                    this);
        } else {
            pluginFactory = new PluginFactory();
            return pluginFactory.createPlugin(PluginFactory.TYPE_HTTP,
                    this);
        }
    }

    public void removePlugin(String key) {

        writeLock.lock();

        try {

            plugins.remove(key);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            writeLock.unlock();
        }


    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void clearPlugins() {
        writeLock.lock();
        try {
            plugins.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    public void setDeviceInserted(boolean deviceInserted) {
        this.deviceInserted = deviceInserted;
    }

    /**
     * Looks up this app's own package with flags 0; on failure it returns an empty PackageInfo, so
     * callers never get null but may see unset fields.
     */
    public PackageInfo getAppPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (null != packageInfo) {
            return packageInfo;
        } else {
            return new PackageInfo();
        }
    }

    public PayException getCrashHandler() {
        return crashHandler;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isDeviceInserted() {
        return deviceInserted;
    }

    public String getAppVersionName() {
        // The version name comes from the app_version_name string resource, not from
        // getAppPackageInfo.
        return getApplicationContext().getString(R.string.app_version_name);
    }// getAppVersionName

    @Override
    public void onCreate() {

        super.onCreate();

        // Installed first in onCreate so that crashes in the rest of startup already reach the
        // handler.
        crashHandler = PayException.getInstance(getApplicationContext());

        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        pluginFactory = new PluginFactory();

        // Created before the receiver is registered, so the plugin methods and createDefaultPlugin
        // are usable once onCreate returns.
        plugins = new HashMap<String, HttpConnection>();

        // Takes an initial reading so isNetworkConnected has a value before any broadcast is
        // handled.
        setNetworkConnected(NetworkUtils.isNetworkConnected(this));
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only CONNECTIVITY_ACTION; each broadcast re-queries NetworkUtils
            // rather than reading the intent's extras.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                setNetworkConnected(NetworkUtils.isNetworkConnected(context));
            }
        }
    };
}
