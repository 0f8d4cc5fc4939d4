package com.jalralin.collagemaker.activity;

import android.content.Context;

import com.jalralin.baseutils.BaseUtils;

/**
 * Supplies the static app context to BaseUtils. It returns null if called before onCreate stores
 * it.
 */
final class CollageMakerApplication$3 implements BaseUtils.ContextProvider {
	final CollageMakerApplication application;

	CollageMakerApplication$3(final CollageMakerApplication application) {
		this.application = application;
	}

	@Override
	public final Context getContext() {
		return application.getAppContext();
	}
}
