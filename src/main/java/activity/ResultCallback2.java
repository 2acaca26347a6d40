/*
 * Callback that takes a result plus optional ActivityOptionsCompat through process(), and handle()
 * sends a result with null options.
 */
package activity;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ResultCallback2
{
    public abstract void process(Object outObject, ActivityOptionsCompat options);

    public abstract void release();

    /**
     * Forwards the result with no ActivityOptionsCompat.
     */
    public void handle(final Object result)
    {
        process(result, null);
    }
}
