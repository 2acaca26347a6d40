/*
 * Gives static names to the view ids used inside the notification layouts and the dialog layout,
 * all read from the generated R class. Code that fills a layout looks up each view, whether texts,
 * icons, buttons, image holders or the web view, through these fields. An id only resolves in a
 * layout that actually contains that view, so the same id can be found in several layouts.
 */
package push;

import com.quasara.maeiliA.R;

/**
 * View ids of the push notification layouts and of DefaultDialog's layout.
 */
public abstract class ViewIds {
    /**
     * The app name, time, title and content text ids are the ones the dark colour set in ColorIds
     * has matching entries for.
     */
    public static final int appName = R.id.tms_app_name;
    public static final int backgroundLayout = R.id.tms_background_layout;
    public static final int bannerView = R.id.tms_banner_view;
    public static final int contentLayout = R.id.tms_content_layout;
    public static final int contentText = R.id.tms_content_text;
    public static final int expandIcon = R.id.tms_expand_icon;
    public static final int fullImage = R.id.tms_full_image;
    /**
     * The eight ids from imageCenter to imageMatrix share their names with ImageView's eight scale
     * types. Each one names a separate image view, so a layout can hold one view per scale type.
     */
    public static final int imageCenter = R.id.tms_image_center;
    public static final int imageCenterCrop = R.id.tms_image_center_crop;
    public static final int imageCenterInside = R.id.tms_image_center_inside;
    public static final int imageFitCenter = R.id.tms_image_fit_center;
    public static final int imageFitEnd = R.id.tms_image_fit_end;
    public static final int imageFitStart = R.id.tms_image_fit_start;
    public static final int imageFitXy = R.id.tms_image_fit_xy;
    public static final int imageLayout = R.id.tms_image_layout;
    public static final int imageMatrix = R.id.tms_image_matrix;
    public static final int largeIcon = R.id.tms_large_icon;
    public static final int largeIconLayout = R.id.tms_large_icon_layout;
    /**
     * The left and right button ids belong to the dialog card, next to the popup, progress and web
     * ids.
     */
    public static final int leftButton = R.id.tms_left_button;
    public static final int mainLayout = R.id.tms_main_layout;
    public static final int popupLayout = R.id.tms_popup_layout;
    public static final int popupWrapper = R.id.tms_popup_wrapper;
    public static final int progressBar = R.id.tms_progress_bar;
    public static final int rightButton = R.id.tms_right_button;
    public static final int smallIcon = R.id.tms_small_icon;
    public static final int squareImage = R.id.tms_square_image;
    public static final int subText = R.id.tms_sub_text;
    public static final int textView = R.id.tms_text_view;
    public static final int timeText = R.id.tms_time_text;
    public static final int titleText = R.id.tms_title_text;
    public static final int titleView = R.id.tms_title_view;
    /**
     * webContainer is the parent of webView, so it can be shown or hidden apart from the web view
     * itself.
     */
    public static final int webContainer = R.id.tms_web_container;
    public static final int webView = R.id.tms_web_view;
    public static final int youtubeContentLayout = R.id.tms_youtube_content_layout;
    public static final int youtubeImage = R.id.tms_youtube_image;
}
