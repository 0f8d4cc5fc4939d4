/*
 * Sets up crash reporting on the background thread that the application starts, and enables
 * Crashlytics logging only if that succeeds; any Throwable is printed and logged instead of ending
 * the thread.
 */
package com.jalralin.collagemaker.activity;

import com.jalralin.baseutils.utils.LogUtils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

final class FabricInitializer implements Runnable {
	final CollageMakerApplication application;

	FabricInitializer(final CollageMakerApplication application) {
		this.application = application;
	}

	@Override
	public final void run() {
		try {
			Fabric.with(application, new Crashlytics());
			LogUtils.enableCrashlyticsLog();
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtils.log("CollageMakerApplication", "Fabric init error : " + e.getMessage());
		}
	}
}
