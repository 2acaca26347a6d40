/*
 * Lists whether padding is applied or not.
 */
package push;

public enum PaddingType {
    HAS_PADDING,
    NO_PADDING
}
