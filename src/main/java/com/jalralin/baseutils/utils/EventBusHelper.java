/*
 * Wraps the library's default bus in one shared instance; every register, unregister and post goes
 * to that same bus.
 */
package com.jalralin.baseutils.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app's event bus. Any object may register: one without subscriber methods is left out, and
 * registering twice or unregistering an unknown object does nothing.
 */
public final class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();
    private final EventBus eventBus = EventBus.getDefault();

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // EventBus throws on a second register of the same object, so this is checked first.
        if (subscriber == null || eventBus.isRegistered(subscriber)) {
            return;
        }
        try {
            eventBus.register(subscriber);
        } catch (EventBusException e) {
            // The bus throws this for a class with no @Subscribe methods; it is logged, and the
            // object stays unregistered.
            LogUtils.log("EventBusHelper", subscriber.getClass().getSimpleName() + " has no subscriber methods");
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber != null && eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
