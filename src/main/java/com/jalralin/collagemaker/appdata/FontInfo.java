/*
 * Plain holder that pairs a font file's path with its name; both fields are public and start as
 * null.
 */
package com.jalralin.collagemaker.appdata;

/**
 * A font file on the device.
 */
public class FontInfo {
    public String path;
    public String name;
}
