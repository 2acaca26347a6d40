package activity;

import operation.OperationCallback;

public abstract class ResultCallback2
{
    public abstract void process(Object outObject, OperationCallback callback);

    public abstract void release();

    /**
     * Forwards the result with no OperationCallback.
     */
    public void handle(final Object result)
    {
        process(result, null);
    }
}
