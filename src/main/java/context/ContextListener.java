package context;

import android.content.Context;

/** Told when an app's Android context is ready. */
public interface ContextListener
{
    void onContextAvailable(Context context);
}
