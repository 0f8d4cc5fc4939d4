/*
 * Reads the largest texture side the device's GL driver reports and saves it in the app
 * preferences. On API 21 and up it builds a throwaway EGL display, config, 64×64 pbuffer surface
 * and OpenGL ES 1 context, makes them current on the calling thread, queries the limit and tears
 * everything down. Older versions query GLES20 directly on the calling thread. Only a positive
 * result is written, so a failed probe leaves any earlier value in place.
 */
package com.jalralin.collagemaker.activity;

import android.opengl.EGL14;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;

import com.jalralin.collagemaker.appdata.AppPreferences;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Measures the maximum texture size once and caches it in preferences under "MaxTextureSize".
 */
final class MaxTextureSizeProbe implements Runnable {
	/**
	 * Kept only to reach the preferences when a size is stored.
	 */
	final CollageMakerApplication application;

	MaxTextureSizeProbe(final CollageMakerApplication application) {
		this.application = application;
	}

	@Override
	public final void run() {
		// Set on every branch: the direct query, -1 when no config matches, or the value read
		// under the temporary context.
		int maxTextureSize;
		// Below API 21 the value is read directly on this thread, with no context set up here.
		if (Build.VERSION.SDK_INT < 21) {
			final int[] values = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, values, 0);
			maxTextureSize = values[0];
		} else {
			// Query the limit through a temporary pbuffer context
			final EGL10 egl = (EGL10) EGLContext.getEGL();
			final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The two-element array receives the EGL major and minor version, which are not used.
			egl.eglInitialize(display, new int[2]);
			// Asks for an RGB colour buffer at level 0 that can back a pbuffer surface, ending
			// with EGL_NONE.
			final int[] configAttribs = {EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
			final EGLConfig[] configs = new EGLConfig[1];
			final int[] numConfigs = new int[1];
			egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs);
			// If no config matches, the result is -1, so nothing is stored and the next start
			// measures again.
			if (numConfigs[0] == 0) {
				maxTextureSize = -1;
			} else {
				final EGLConfig config = configs[0];
				// The small off-screen surface exists only so the context has something to be
				// current on; its size does not affect the queried limit.
				final EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE});
				// Requests an OpenGL ES 1 context, which matches the GLES10 call that follows.
				final EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE});
				egl.eglMakeCurrent(display, surface, surface, context);
				final int[] textureSize = new int[1];
				GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
				// The context is released before the surface and context are destroyed and the
				// display is terminated, so this thread holds no GL state afterwards.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, context);
				egl.eglTerminate(display);
				// Read after teardown, from the array filled while the context was current.
				maxTextureSize = textureSize[0];
			}
		}

		// Only positive sizes are stored. 0 or -1 leave the stored value as it was, so a negative
		// value is measured again on a later start.
		if (maxTextureSize > 0) {
			AppPreferences.getPrefs(application).edit().putInt("MaxTextureSize", maxTextureSize).apply();
		}
	}
}
