package context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A broadcaster for when an app's Android context is ready.
 * Registered listeners are notified whenever a context is attached.
 */
public final class ContextNotifier
{
    /**
     * The currently attached context.
     * This instance may be null when no context is attached.
     */
    private volatile Context appContext;

    /**
     * Copy-on-write: dispatch iterates a snapshot, so a listener added during attachContext does
     * not throw and is not reached by that loop.
     */
    private final Set<OnContextAvailableListener> listeners;

    public ContextNotifier()
    {
        this.listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Register an activity context listener.
     *
     * @param listener the listener instance.
     */
    public final void register(final OnContextAvailableListener listener)
    {
        // If there is an attached context, immediately notify the listener.
        final Context context = appContext;
        if (context != null) {
            listener.onContextAvailable(context);
        }
        listeners.add(listener);
    }

    /**
     * Clears the broadcaster's managed context.
     */
    public final void clearContext()
    {
        appContext = null;
    }

    /**
     * Attaches the context to the broadcast manager and notifies all registered listeners.
     *
     * @param context the context to attach.
     */
    public final void attachContext(final Context context)
    {
        // The field is set first, so a listener that registers from inside its callback is
        // notified immediately with this context. A null context is passed on to listeners as it
        // is.
        appContext = context;
        for (final OnContextAvailableListener listener : listeners)
            listener.onContextAvailable(context);
    }
}
