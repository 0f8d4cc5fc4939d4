package com.jalralin.collagemaker.appdata;

/**
 * The app's provider of content URIs for its saved images and logs, so other apps can read them.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
