/*
 * Tracks, for each batch item, whether it has been edited since it was last written. Every new
 * item starts as changed, subclasses raise the flag through markChanged on each edit, and the save
 * path in this package clears it.
 */
package com.jalralin.collagemaker.photoproc.glitems;

/**
 * Common base of the two batch ("MultiFit") item kinds: {@link GlBorderItem}, the photo of a card,
 * and {@link GlItem}, the card itself (background + photo). Despite the "Gl" prefix nothing here
 * uses OpenGL: items are drawn with android.graphics on the CPU.
 *
 * Each item carries a changed flag so the save step can tell whether anything was edited since the
 * files were last written ({@link GlItemManager#hasPendingItems()}).
 */
public abstract class GlBaseItem {
    /** True from creation until the item has been written to a file. */
    private boolean changed = true;

    /** Marks the item as edited since its last save. */
    protected final void markChanged() {
        changed = true;
    }

    /** Called once the item has been saved to a file. */
    final void markSaved() {
        // Package-private, so only code in this package, such as GlItemManager.markSaved, can
        // clear the flag.
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }
}
