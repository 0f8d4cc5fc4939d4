package com.jalralin.collagemaker.activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Glide setup: decode images as ARGB_8888 and fetch URLs through OkHttp.
 */
public class CollageGlideModule extends OkHttpGlideModule {
	@Override
	public final void a(GlideBuilder builder) {
		// Preferring 4 bytes per pixel means a 1000x1000 image takes about 4 MB in memory.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public final void a(Glide registry) {
		// Timeout setters of the shrunk OkHttp builder
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.b(TimeUnit.SECONDS);
		builder.c(TimeUnit.SECONDS);
		builder.a(TimeUnit.SECONDS);

		// Replaces the GlideUrl loader, so network image loads go through this client.
		registry.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
	}
}
