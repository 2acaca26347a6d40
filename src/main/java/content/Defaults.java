/*
 * Singleton that holds fixed defaults; the retry count is always 3.
 */
package content;

public final class Defaults
{
    public static final Defaults instance = new Defaults();

    private Defaults()
    {
    }

    public int getDefaultRetryCount()
    {
        return 3;
    }
}
