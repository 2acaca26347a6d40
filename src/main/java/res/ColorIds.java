/*
 * Holds colour resource ids from the generated R class for dark notifications: a background plus
 * text colours for the app name, time, title and content.
 */
package res;

import com.quasara.maeiliA.R;

/**
 * Notification colours for API 28 night mode.
 */
public abstract class ColorIds {
    public static final int darkBackground = R.color.tms_dark_background;
    public static final int darkAppName = R.color.tms_dark_app_name;
    public static final int darkTime = R.color.tms_dark_time;
    public static final int darkTitle = R.color.tms_dark_title;
    public static final int darkContent = R.color.tms_dark_content;
}
