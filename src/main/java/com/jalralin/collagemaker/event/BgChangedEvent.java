/*
 * An event that carries one int; code only ever reads it as zero versus non-zero.
 */
package com.jalralin.collagemaker.event;

/**
 * Posted when a background panel closes; a non-zero state means the background was changed and
 * lists showing backgrounds refresh.
 */
public class BgChangedEvent {
    private final int state;

    public BgChangedEvent(int state) {
        this.state = state;
    }

    public boolean isChanged() {
        // Any non-zero value, negative included, counts as changed.
        return state != 0;
    }
}
