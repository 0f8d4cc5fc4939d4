/*
 * A MenuItemModel built from an id, plus one int value that stays 0 until setValue is called.
 */
package com.jalralin.collagemaker.event;

import com.jalralin.collagemaker.model.MenuItemModel;

/**
 * A menu entry chosen outside the bottom menu, posted on the event bus; it carries one value for
 * the panel it opens.
 */
public class MenuEvent extends MenuItemModel {
    private int value;

    public MenuEvent(int id) {
        super(id);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
