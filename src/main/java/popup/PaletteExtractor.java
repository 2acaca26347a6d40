/*
 * Works out three colours once in the constructor from a bitmap and hands them out through
 * getters; the instance keeps only those results, not the bitmap.
 */
package popup;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

/**
 * Colours for a colourized notification, taken from its picture with the Palette library: the
 * background is the picture's dominant colour, the accent its vibrant colour, and the text the
 * colour that reads on the background. NotificationBuilder uses it only when isPaletteAvailable()
 * is true.
 */
public class PaletteExtractor {
    private final int backgroundColor;
    private final int accentColor;
    private final int textColor;

    public PaletteExtractor(Context context, Bitmap bitmap) {
        // Without filters every colour of the picture counts, so a white or black picture has one too.
        Palette palette = Palette.from(bitmap).clearFilters().generate();
        Palette.Swatch dominant = palette.getDominantSwatch();
        backgroundColor = dominant.getRgb();
        textColor = dominant.getBodyTextColor();
        // The title text colour is the fallback when the palette has no vibrant swatch.
        int accent = palette.getVibrantColor(dominant.getTitleTextColor());
        // The accent is kept only if its contrast ratio against the background is at least 3; e.g.
        // an accent equal to the background has ratio 1 and is replaced by the title text colour.
        accentColor = ColorUtils.calculateContrast(accent, backgroundColor) >= 3.0 ? accent : dominant.getTitleTextColor();
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
