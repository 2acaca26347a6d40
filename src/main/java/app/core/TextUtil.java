package app.core;

public class TextUtil {

    /** True for null, empty, whitespace only and the text "null" (what "" + null gives). */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0 || "null".equals(text.trim());
    }
}
