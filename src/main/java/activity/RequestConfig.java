/*
 * Holds per-request settings: timeout, cache policy, media type, retry count, and verbose and
 * enabled flags. The no-argument constructor takes media type, retry count and cache policy from
 * shared defaults, while timeout stays 0 and both flags stay false. The nested builder starts from
 * the same defaults, lets callers change only the media type, and build() copies every builder
 * field onto a new config through its setters.
 */
package activity;

import content.ContentTypes;
import content.Defaults;

public final class RequestConfig
{
    private long timeout;
    private ContentTypes.CachePolicy cachePolicy;
    private boolean verbose;
    private int retryCount;
    private ContentTypes.MediaType mediaType;
    private boolean enabled;

    public RequestConfig()
    {
        this.mediaType = ContentTypes.DefaultMediaType.INSTANCE;
        this.retryCount = Defaults.instance.getDefaultRetryCount();
        this.cachePolicy = ContentTypes.CachePolicy.CachePolicyDefault.INSTANCE;
    }

    public final long getTimeout()
    {
        return timeout;
    }

    public final ContentTypes.CachePolicy getCachePolicy()
    {
        return cachePolicy;
    }

    public final ContentTypes.MediaType getMediaType()
    {
        return mediaType;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setTimeout(final long timeout)
    {
        this.timeout = timeout;
    }

    public final void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public final void setCachePolicy(final ContentTypes.CachePolicy cachePolicy)
    {
        this.cachePolicy = cachePolicy;
    }

    public final void setRetryCount(final int retryCount)
    {
        this.retryCount = retryCount;
    }

    public final void setMediaType(final ContentTypes.MediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public final void setVerbose(final boolean verbose)
    {
        this.verbose = verbose;
    }

    public static final class RequestConfigBuilder
    {
        private long timeout;
        private ContentTypes.CachePolicy cachePolicy = ContentTypes.CachePolicy.CachePolicyDefault.INSTANCE;
        private boolean verbose;
        /**
         * Field initializers run when the builder is constructed, so the default retry count is
         * taken at that moment rather than when build() runs.
         */
        private int retryCount = Defaults.instance.getDefaultRetryCount();
        private ContentTypes.MediaType mediaType = ContentTypes.DefaultMediaType.INSTANCE;
        private boolean enabled;

        public RequestConfigBuilder()
        {
        }

        public final RequestConfigBuilder setMediaType(final ContentTypes.MediaType mediaType)
        {
            this.mediaType = mediaType;
            return this;
        }

        public final RequestConfig build()
        {
            // The constructor's defaults are overwritten right away by the builder's values, which
            // started from the same defaults unless the media type was changed.
            final RequestConfig config = new RequestConfig();
            config.setMediaType(mediaType);
            config.setRetryCount(retryCount);
            config.setVerbose(verbose);
            config.setCachePolicy(cachePolicy);
            config.setEnabled(enabled);
            config.setTimeout(timeout);
            return config;
        }
    }
}
