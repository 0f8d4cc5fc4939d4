/*
 * Pairs an editor menu id with an optional Bundle of arguments. The id is fixed when the entry is
 * built, while the arguments can be replaced later through setArgs; the one-argument constructor
 * leaves them null.
 */
package com.jalralin.collagemaker.model;

import android.os.Bundle;

/**
 * An editor menu entry: its id (the menu case the presenter handles) and the arguments handed to
 * the panel it opens.
 */
public class MenuItemModel {
    private final int id;
    private Bundle args;

    public MenuItemModel(int id) {
        this.id = id;
    }

    public MenuItemModel(int id, Bundle args) {
        this.id = id;
        this.args = args;
    }

    public int getId() {
        return id;
    }

    /**
     * Null when the entry carries no arguments.
     */
    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }
}
