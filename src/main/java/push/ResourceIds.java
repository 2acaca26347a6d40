/*
 * Keeps a layout resource id as a compile-time constant.
 */
package push;

public abstract class ResourceIds {
    public static final int layoutId = 2131624178;
}
