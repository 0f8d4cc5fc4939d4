/*
 * An AsyncTask whose background step returns null at once; the application reference it holds is
 * not read anywhere in it.
 */
package com.jalralin.collagemaker.activity;

import android.os.AsyncTask;

/**
 * Does no work. It exists so onCreate has an AsyncTask whose class can be reflected on.
 */
final class NoOpAsyncTask extends AsyncTask {
	final CollageMakerApplication application;

	NoOpAsyncTask(final CollageMakerApplication application) {
		this.application = application;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return null;
	}
}
