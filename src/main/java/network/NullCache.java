package network;

import com.android.volley.Cache;

/**
 * A cache that doesn't.
 */
public class NullCache implements Cache {
    @Override
    public Cache.Entry get(String key) {
        // Always reports a miss; put() and invalidate() store nothing, so no entry is ever
        // found.
        return null;
    }

    @Override
    public void initialize() {}

    @Override
    public void put(String key, Cache.Entry entry) {}

    @Override
    public void clear() {
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {}

    @Override
    public void remove(String key) {}
}
