/*
 * Groups marker types for request options: MediaType and CachePolicy declare no methods, and each
 * has one default implementation exposed as a singleton INSTANCE.
 */
package content;

public final class ContentTypes
{
    /**
     * Private constructor; the class serves only as a namespace.
     */
    private ContentTypes()
    {
    }

    /** The kind of media a request asks for. */
    public interface MediaType
    {
    }

    public static final class DefaultMediaType implements MediaType
    {
        public static final DefaultMediaType INSTANCE = new DefaultMediaType();

        private DefaultMediaType()
        {
        }
    }

    /** How a request's result may be cached. */
    public interface CachePolicy
    {
        /**
         * Declared inside the interface, so it is implicitly public and static.
         */
        final class CachePolicyDefault implements CachePolicy
        {
            public static final CachePolicyDefault INSTANCE = new CachePolicyDefault();

            private CachePolicyDefault()
            {
            }
        }
    }
}
