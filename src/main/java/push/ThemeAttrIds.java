/*
 * Keeps theme attribute ids for padding, ratio and scale type as compile-time constants.
 */
package push;

public abstract class ThemeAttrIds {
    public static final int paddingTypeAttr = 2130771995;
    public static final int ratioTypeAttr = 2130771996;
    public static final int scaleTypeAttr = 2130771994;
}
