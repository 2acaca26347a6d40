package network;

import http.Cache;

/**
 * A cache that doesn't.
 */
public class NullCache implements Cache {
    @Override
    public Cache.Entry get(String key) {
        // Always reports a miss; put() and setNeedsRefresh() store nothing, so no entry is ever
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
    public void setNeedsRefresh(String key, boolean needsRefresh) {}
}
