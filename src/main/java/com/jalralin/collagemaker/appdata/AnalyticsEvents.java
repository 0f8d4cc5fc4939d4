/*
 * Groups the analytics event names; the save events are enum constants whose names are written in
 * lower case with underscores.
 */
package com.jalralin.collagemaker.appdata;

/**
 * Names of the analytics events the app logs.
 */
public final class AnalyticsEvents {
    private AnalyticsEvents() {
    }

    /**
     * One event per saved image and editor, plus total_save for every save.
     */
    public enum SaveEvent {
        edit_save,
        grid_save,
        templates_save,
        multifit_save,
        freestyle_save,
        total_save
    }
}
