/*
 * Runs process-wide setup before any activity: it wraps the base context, counts app launches in
 * preferences, resizes the AsyncTask pool, starts optional background work for crash reporting and
 * texture-size probing, and publishes the application context, a main-thread Handler and the main
 * thread id in static fields. getAppContext returns null until onCreate has run.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.jalralin.baseutils.BaseUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.ContextWrapperUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CollageMakerApplication extends MultiDexApplication {
	private static Context appContext;
	private static Handler mainHandler;
	private static int mainThreadId;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(ContextWrapperUtils.wrapContext(base));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The stored count is read, incremented and written back with apply, which writes
		// asynchronously; e.g. a stored 4 becomes 5.
		int count = AppPreferences.getOpenTime(this) + 1;
		AppPreferences.getPrefs(this).edit().putInt("OpenTime", count).apply();

		AsyncTask<Void, Void, Void> task = new NoOpAsyncTask(this).execute(new Void[0]);
		// Replace the default AsyncTask executor with a pool of five threads via the hidden setter
		try {
			Class[] parameterTypes = {Executor.class};
			// The running no-op task only supplies a class for getMethod, which also finds public
			// static methods inherited from AsyncTask; any reflection failure is printed and the
			// default executor stays in place.
			Method method = task.getClass().getMethod("setDefaultExecutor", parameterTypes);
			method.setAccessible(true);
			method.invoke(null, Executors.newFixedThreadPool(5));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		if (DimensionUtils.isFabricEnabled(this)) {
			new Thread(new FabricInitializer(this)).start();
		}

		appContext = getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
		mainThreadId = android.os.Process.myTid();
		AppUtils.init(this);

		// A negative stored value means no size has been probed yet, so the probe thread starts
		// only while no non-negative value is stored.
		if (AppPreferences.getMaxTextureSize(this) < 0) {
			new Thread(new MaxTextureSizeProbe(this)).start();
		}

		// A failure registering the context provider is printed and startup continues.
		try {
			BaseUtils.getInstance().setContextProvider(new AppContextProvider(this));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
