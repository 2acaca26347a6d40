/*
 * Lists two ways to size an image: fixed, or depending on the image.
 */
package push;

public enum ImageSizeType {
    FIXED,
    DEPEND_ON_IMAGE
}
