/*
 * Wraps the Otto event bus so an event posted from any thread is delivered on the main thread, a
 * repeat registration is ignored, and a failed unregistration passes silently.
 */
package org.fs.letsgo.core;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class ApplicationBus extends Bus {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApplicationBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    @Override
    public void post(final Object event) {

        // On the main thread the event is delivered at once; from any other thread it is queued on
        // the main looper's handler, so delivery happens later, after post has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ApplicationBus.super.post(event);
                }
            });
        }
    }

    /**
     * Delivers on the caller's own thread with no hop to the main thread, so the enforcer given to
     * the constructor may reject calls made from other threads.
     */
    public void postOriginal(Object event) {
        super.post(event);
    }

    @Override
    public void register(Object object) {
        try {
            super.register(object);
        } catch (IllegalArgumentException exc) {
            // Only an IllegalArgumentException whose message contains "already", in any letter
            // case, is swallowed; any other is rethrown.
            if (exc.getMessage().toUpperCase().indexOf("ALREADY") < 0) {
                throw exc;
            }
        }
    }

    @Override
    public void unregister(Object object) {
        try {
            // Every exception from unregistering is dropped, including the one Otto raises for an
            // object that was never registered.
            super.unregister(object);
        } catch (Exception e) {
        }
    }
}
