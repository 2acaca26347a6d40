package popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colours for a colourized notification, taken from its picture: the background is the picture's
 * average colour, the accent its most saturated colour, and the text black or white, whichever
 * reads better on the background. NotificationBuilder uses it only when isPaletteAvailable() is
 * true.
 */
public class PaletteExtractor {
    private final int backgroundColor;
    private final int accentColor;
    private final int textColor;

    public PaletteExtractor(Context context, Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        long r = 0, g = 0, b = 0;
        int accent = Color.GRAY;
        float bestSaturation = -1f;
        float[] hsv = new float[3];
        for (int y = 0; y < small.getHeight(); y++) {
            for (int x = 0; x < small.getWidth(); x++) {
                int pixel = small.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                Color.colorToHSV(pixel, hsv);
                if (hsv[1] * hsv[2] > bestSaturation) {
                    bestSaturation = hsv[1] * hsv[2];
                    accent = pixel | 0xFF000000;
                }
            }
        }
        int count = small.getWidth() * small.getHeight();
        backgroundColor = Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
        textColor = ColorUtils.calculateContrast(Color.WHITE, backgroundColor)
                >= ColorUtils.calculateContrast(Color.BLACK, backgroundColor) ? Color.WHITE : Color.BLACK;
        accentColor = ColorUtils.calculateContrast(accent, backgroundColor) >= 3.0 ? accent : textColor;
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
