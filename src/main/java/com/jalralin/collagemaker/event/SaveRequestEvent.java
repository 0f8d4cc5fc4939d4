/*
 * An immutable event holding a request type; the constructor does not check that the type is one
 * of the two constants.
 */
package com.jalralin.collagemaker.event;

/**
 * Asks the open editor to save. type 0 applies the open tattoo edit, 1 opens the result page.
 */
public class SaveRequestEvent {
    public static final int TYPE_APPLY = 0;
    public static final int TYPE_RESULT_PAGE = 1;

    public final int type;

    public SaveRequestEvent(int type) {
        this.type = type;
    }
}
