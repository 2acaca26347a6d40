/*
 * Gives each notification layout variant a static field holding its layout resource id from the
 * generated R class. Most styles come as a trio: a plain form, a *Dark form and a *V31 form. A
 * caller picks exactly one field per notification, by style and platform case. The image series is
 * the exception: its variants are keyed by image height, with no dark or V31 forms.
 */
package push;

import com.quasara.maeiliA.R;

/**
 * Notification layouts: collapsed (default), expanded text (compact), expanded image (headsUp, imageUnderN by
 * image height), full image and youtube; *Dark for API 28 night mode, *V31 for API 31+.
 */
public abstract class DialogLayouts {
    /**
     * Named defaultLayout rather than default because default is a Java keyword and cannot be a
     * field name.
     */
    public static final int defaultLayout = R.layout.tms_noti_default;
    public static final int defaultDark = R.layout.tms_noti_default_dark;
    public static final int defaultV31 = R.layout.tms_noti_default_v31;
    /**
     * The compact and headsUp trios are the text and image expanded forms; neither has
     * height-keyed variants of its own.
     */
    public static final int compact = R.layout.tms_noti_compact;
    public static final int compactDark = R.layout.tms_noti_compact_dark;
    public static final int compactV31 = R.layout.tms_noti_compact_v31;
    public static final int headsUp = R.layout.tms_noti_heads_up;
    public static final int headsUpDark = R.layout.tms_noti_heads_up_dark;
    public static final int headsUpV31 = R.layout.tms_noti_heads_up_v31;
    /**
     * The numbered names climb through fourteen thresholds from 298 to 666, and imageOver666 takes
     * every larger height. Read by name, a height of 310 is under 325 but not under 300, so it
     * points to imageUnder325. Adding a threshold means keeping this series in ascending order
     * wherever the choice is made.
     */
    public static final int imageUnder298 = R.layout.tms_noti_image_under298;
    public static final int imageUnder300 = R.layout.tms_noti_image_under300;
    public static final int imageUnder325 = R.layout.tms_noti_image_under325;
    public static final int imageUnder336 = R.layout.tms_noti_image_under336;
    public static final int imageUnder366 = R.layout.tms_noti_image_under366;
    public static final int imageUnder368 = R.layout.tms_noti_image_under368;
    public static final int imageUnder381 = R.layout.tms_noti_image_under381;
    public static final int imageUnder402 = R.layout.tms_noti_image_under402;
    public static final int imageUnder416 = R.layout.tms_noti_image_under416;
    public static final int imageUnder456 = R.layout.tms_noti_image_under456;
    public static final int imageUnder476 = R.layout.tms_noti_image_under476;
    public static final int imageUnder504 = R.layout.tms_noti_image_under504;
    public static final int imageUnder523 = R.layout.tms_noti_image_under523;
    public static final int imageUnder666 = R.layout.tms_noti_image_under666;
    public static final int imageOver666 = R.layout.tms_noti_image_over666;
    /**
     * The full-image and youtube trios follow the same plain, Dark and V31 pattern as the
     * collapsed layout.
     */
    public static final int fullImage = R.layout.tms_noti_full_image;
    public static final int fullImageDark = R.layout.tms_noti_full_image_dark;
    public static final int fullImageV31 = R.layout.tms_noti_full_image_v31;
    public static final int youtube = R.layout.tms_noti_youtube;
    public static final int youtubeDark = R.layout.tms_noti_youtube_dark;
    public static final int youtubeV31 = R.layout.tms_noti_youtube_v31;
}
