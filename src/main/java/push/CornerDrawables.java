/*
 * Holds drawable resource ids read from the generated R class as static fields: up and down
 * arrows, an error icon, and square and rounded backgrounds.
 */
package push;

import com.quasara.maeiliA.R;

/**
 * Drawables of the notification layouts and of DefaultDialog's card.
 */
public abstract class CornerDrawables {
    public static final int arrowUp = R.drawable.tms_arrow_up;
    public static final int arrowDown = R.drawable.tms_arrow_down;
    public static final int errorIcon = R.drawable.tms_error_icon;
    public static final int squareBackground = R.drawable.tms_square_background;
    public static final int roundedBackground = R.drawable.tms_rounded_background;
}
