/*
 * Adapts the application object to BaseUtils.ContextProvider by forwarding each getContext call to
 * getAppContext, so BaseUtils reads the context only when it needs it.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;

import com.jalralin.baseutils.BaseUtils;

/**
 * Supplies the static app context to BaseUtils. It returns null if called before onCreate stores
 * it.
 */
final class AppContextProvider implements BaseUtils.ContextProvider {
	final CollageMakerApplication application;

	AppContextProvider(final CollageMakerApplication application) {
		this.application = application;
	}

	@Override
	public final Context getContext() {
		return application.getAppContext();
	}
}
