/*
 * Builds NotificationCompat.Builder objects for push data in several visual styles: platform
 * big-picture, big-text and messaging styles, and custom RemoteViews layouts for the collapsed,
 * heads-up and expanded states. The build methods parse the Bundle into a PushMessage and get a
 * base builder from createBuilder, which sets up the channel, sound, vibration, grouping and click
 * and delete intents. They then pick images through resolveBitmap and colors through resolveColor
 * or a PaletteExtractor, and fill layouts through applyCommonViewsFull. Layout choice depends on
 * the OS level, the app's target SDK, night mode on API 28, installed home launchers, the device
 * model and the measured text width. Channel state is shared with the system NotificationManager
 * and the stored "noti_channel_id" preference, which ensureChannel may rewrite before the builder
 * is created.
 */
package popup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.IconCompat;

import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import message.PushMessage;
import res.ColorIds;
import push.CornerDrawables;
import push.DialogLayouts;
import push.ResourceIds;
import push.ViewIds;

public class NotificationBuilder {

    /**
     * Created lazily by getInstance and reused afterwards; it is the class's only field, so every
     * method works from its arguments and stored settings alone.
     */
    private static NotificationBuilder instance;


    /**
     * Singleton
     */
    private NotificationBuilder() {
    }

    /**
     * Used by ensureChannel before recreating a channel under a new id, because re-registering an
     * existing channel cannot change its sound, vibration or badge settings.
     */
    private void deleteChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.deleteNotificationChannel(channelId);
        Logger.info("notificationChannel [" + channelId + "] is deleted");
    }

    /**
     * 채널 설정 변경 시 기존 채널 삭제 및 새로운 아이디로 채널 추가 적용(현재 아이디 + 1)
     *
     * @param currentChannelId 현재 채널 아이디
     */
    private String incrementChannelId(String currentChannelId) {
        // Parses the id as an integer and adds one; a non-numeric id leaves 0, so "7" gives "8"
        // and "abc" gives "1".
        int channel = 0;
        try {
            channel = Integer.parseInt(currentChannelId);
        } catch (Exception e) {
            Logger.debug("currentChannel parsing " + e.getMessage());
        }
        channel += 1;
        return String.valueOf(channel);
    }

    /**
     * Creates the instance on the first call and returns the same object on later calls.
     */
    public static NotificationBuilder getInstance() {
        if (instance == null) {
            instance = new NotificationBuilder();
        }
        return instance;
    }

    /**
     * Null or empty input is returned unchanged, so callers can pass message fields directly;
     * otherwise markup is rendered and only the plain text is kept.
     */
    public String stripHtml(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Pairs a custom collapsed layout with an expanded image layout sized to the image's ratio.
     * Colors come from the image palette when colorized, otherwise from the configured icon color,
     * and both views get the same color set so the two states match.
     */
    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildCustomImageStyle(Context context, Bundle data, Bitmap bitmap, boolean isUseDefaultBitmap) {
        Logger.info("style : CustomImage");
        PushMessage pushMessage = new PushMessage(data);

        NotificationCompat.Builder builder = createBuilder(context, data, false);

        boolean isColorized = isColorizedEnabled(pushMessage);
        int smallIcon = getSmallIconResId(context);


        // With isUseDefaultBitmap this is the configured thumbnail image; otherwise it is the
        // pushed bitmap when thumbnails are enabled, else the configured large icon.
        Bitmap thumbnail = resolveBitmap(context, bitmap, isUseDefaultBitmap);
        // Placeholders replaced only in the colorized branch; applyCommonViewsFull reads title,
        // text and background colors only when colorized.
        int backgroundColor = -1;
        int titleColor = -1;
        int textColor = -1;
        int iconColor = -1;

        if (isColorized) {
            PaletteExtractor palette = new PaletteExtractor(context, bitmap);
            iconColor = palette.getAccentColor();
            textColor = palette.getTextColor();
            backgroundColor = palette.getBackgroundColor();
            // The title shares the palette accent color with the icon and the app name.
            titleColor = iconColor;
        } else {
            // 설정된 아이콘 색상 값으로 적용
            iconColor = resolveColor(context, isColorized);
        }


        RemoteViews smallViews = createDefaultViews(context);
        applyCommonViews(context, smallViews, pushMessage, smallIcon, thumbnail, isColorized,
                iconColor, titleColor, textColor, backgroundColor);

        // createImageViews picks the expanded layout from the bitmap's aspect ratio and the device
        // width.
        RemoteViews bigViews = createImageViews(context, bitmap);

        Bitmap largeIcon = thumbnail;

        // With the expanded large-icon setting on, the expanded view shows either the resolved
        // thumbnail or the default large icon; with it off, applyCommonViewsFull hides the large
        // icon in big views anyway.
        if (PushSettings.isShowLargeIconWhenExpanded(context)) {

            if (PushSettings.isShowThumbnailWhenExpanded(context)) {
                largeIcon = resolveBitmap(context, bitmap, isUseDefaultBitmap);
            } else {
                largeIcon = loadDefaultBitmap(context);
            }
        }

        applyCommonViewsFull(context, bigViews, pushMessage, smallIcon, largeIcon, isColorized,
                iconColor, titleColor, textColor, backgroundColor, true);

        // Runs after applyCommonViewsFull has set the content padding; applyScaleType also places
        // the bitmap into the view that matches the configured scale type.
        applyImagePadding(context, bigViews);
        applyScaleType(context, bigViews, bitmap);

        // One collapsed view serves both the shade and the heads-up display.
        builder.setCustomContentView(smallViews);
        builder.setCustomHeadsUpContentView(smallViews);
        builder.setCustomBigContentView(bigViews);

        builder.setContentTitle(toCharSequence(pushMessage.title));
        builder.setContentText(toCharSequence(pushMessage.message));
        return builder;
    }

    // 확대 레이아웃 이미지 only, 큰 이미지
    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildFullImageStyle(Context context, Bundle data, Bitmap bitmap, boolean originalSized, boolean isUseDefaultBitmap) {
        // The collapsed and heads-up views show only the image. With originalSized the builder is
        // returned without an expanded view; otherwise the expanded view is text-only when no
        // bitmap was pushed and an image layout, as in buildCustomImageStyle, when one was.
        Logger.info("style : FullImageStyle");
        PushMessage pushMessage = new PushMessage(data);
        NotificationCompat.Builder builder = createBuilder(context, data, originalSized);
        boolean isColorized = isColorizedEnabled(pushMessage);

        Bitmap resolvedBitmap = bitmap;

        // isUseDefaultBitmap swaps the configured thumbnail image in for the collapsed image even
        // when a bitmap was pushed.
        if (isUseDefaultBitmap) {
            resolvedBitmap = PushSettings.getThumbnailImage(context);
        }

        RemoteViews bigViews = createFullImageViews(context);


        // With no image, the full-image view gets neither a bitmap nor a background color.
        if (resolvedBitmap != null) {
            if (isColorized) {
                PaletteExtractor palette = new PaletteExtractor(context, resolvedBitmap);
                int bgColor = palette.getBackgroundColor();
                bigViews.setInt(ViewIds.contentLayout,
                        "setBackgroundColor", bgColor);
            }
            bigViews.setImageViewBitmap(ViewIds.fullImage, resolvedBitmap);
        }

        builder.setContentTitle(toCharSequence(pushMessage.title));
        builder.setContentText(toCharSequence(pushMessage.message));
        builder.setCustomContentView(bigViews);
        builder.setCustomHeadsUpContentView(bigViews);

        // A builder returned here has no custom big view, so the notification does not expand into
        // the layouts built below.
        if (originalSized) {
            return builder;
        }

        Bitmap thumbnail;

        // The flag is passed inverted: isUseDefaultBitmap true yields the pushed bitmap (or the
        // large icon when thumbnails are off or the bitmap is null), and false yields the
        // configured thumbnail image.
        if (isUseDefaultBitmap) {
            thumbnail = resolveBitmap(context, bitmap, false);
        } else {
            thumbnail = resolveBitmap(context, bitmap, true);
        }

        int smallIcon = getSmallIconResId(context);


        int backgroundColor = -1;
        int titleColor = -1;
        int textColor = -1;
        int iconColor = -1;

        // The palette comes from the pushed bitmap, not from resolvedBitmap, so the expanded
        // colors can differ from the collapsed background set above.
        if (isColorized) {
            PaletteExtractor palette = new PaletteExtractor(context, bitmap);
            iconColor = palette.getAccentColor();
            textColor = palette.getTextColor();
            backgroundColor = palette.getBackgroundColor();
            titleColor = iconColor;
        } else {
            iconColor = resolveColor(context, isColorized);
        }

        // 이미지가 전달되지 않았을 경우 컨텐츠 텍스트 길이에 따라 미니 or 확대
        if (bitmap == null) {

            CharSequence contentText = toCharSequence(pushMessage.message);
            // When the text is wider than one line, the compact expanded layout is used only in
            // big-text mode, and the full-image view then keeps the expand-icon visibility its
            // layout defines.
            if (isTextOverflowing(context, contentText, thumbnail)) {
                if (PushSettings.isBigTextMode(context)) {
                    RemoteViews smallViews = createCompactViews(context);
                    applyCommonViewsFull(context, smallViews, pushMessage, smallIcon, thumbnail, isColorized,
                            iconColor, titleColor, textColor, backgroundColor, true);
                    builder.setCustomBigContentView(smallViews);

                    smallViews.setViewVisibility(ViewIds.expandIcon, View.VISIBLE);
                    return builder;
                }
            } else {
                // Text that fits needs no expansion, so the expand arrow is hidden.
                bigViews.setViewVisibility(ViewIds.expandIcon, View.GONE);
            }
            // Reached when the text fits, or when it overflows without big-text mode; the message
            // goes into the collapsed full-image view and no expanded view is set.
            bigViews.setTextViewText(ViewIds.contentText, toCharSequence(pushMessage.message));
            return builder;
        }


        // From here a bitmap was pushed, so the expanded view follows the same image path as
        // buildCustomImageStyle.
        RemoteViews imageViews = createImageViews(context, bitmap);
        Bitmap largeIcon = thumbnail;

        if (PushSettings.isShowLargeIconWhenExpanded(context)) {

            if (PushSettings.isShowThumbnailWhenExpanded(context)) {
                largeIcon = resolveBitmap(context, bitmap, isUseDefaultBitmap);
            } else {
                largeIcon = loadDefaultBitmap(context);
            }
        }
        applyCommonViewsFull(context, imageViews, pushMessage, smallIcon, largeIcon, isColorized,
                iconColor, titleColor, textColor, backgroundColor, true);

        applyImagePadding(context, imageViews);
        applyScaleType(context, imageViews, bitmap);

        builder.setCustomBigContentView(imageViews);

        return builder;
    }

    // 앱테마설정(기본) 미니레이아웃 only
    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildCompactTextStyle(Context context, Bundle data
            , boolean originalSized, boolean isUseDefaultBitmap) {
        // Passes no bitmap, so buildCustomTextStyle takes its text-only path and uses only
        // configured images.
        return buildCustomTextStyle(context, data, null, originalSized, isUseDefaultBitmap);
    }

    @TargetApi(11)
    public void applyPadding(Context context, RemoteViews remoteViews) {

        // isSnow is true when the device runs API 31 or later and the app also targets it; the
        // system then frames custom notification views, and this padding is skipped, as it is on
        // devices where a listed launcher matched.
        boolean isSnow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S;
        if (!isSnow && !isMiuiDevice(context)) {
            // 아이콘 상하 패딩
            int leftPadding = 0;
            int rightPadding = 0;
            int topPadding = 0;
            int bottomPadding = 0;

            // Right padding defaults to 16dp; the isSamsungModel branch replaces it with 23dp and
            // the other branch keeps it.
            rightPadding = dpToPx(context, 16);

            if (isSamsungModel(context)) {
                leftPadding = dpToPx(context, 18);
                topPadding = dpToPx(context, 16);
                rightPadding = dpToPx(context, 23);
                bottomPadding = dpToPx(context, 16);

            } else {
                leftPadding = dpToPx(context, 10);
                topPadding = dpToPx(context, 16);
                bottomPadding = dpToPx(context, 16);
            }

            remoteViews.setViewPadding(ViewIds.contentLayout,
                    leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    /**
     * Looks up the Palette class by name so colorized styles can be turned off when the library is
     * absent; any exception counts as unavailable.
     */
    public boolean isPaletteAvailable() {
        try {
            Class.forName("androidx.palette.graphics.Palette");
            return true;
        } catch (Exception cnfe) {
            Logger.info("If you want to use colorized style, you must import Palette library(https://developer.android.com/training/material/palette-colors#set-up-the-library)");
        }
        return false;
    }

    /**
     * A null bitmap with false makes resolveBitmap return the configured large icon, which is
     * itself null when none is configured.
     */
    public Bitmap loadDefaultBitmap(Context context) {
        return resolveBitmap(context, null, false);
    }

    /**
     * Platform BigPictureStyle path. The collapsed text may be replaced by the configured
     * notification content, while the expanded summary always shows the pushed message.
     */
    public NotificationCompat.Builder buildBigPictureStyle(Context context, Bundle data, Bitmap bitmap, boolean originalSized) {
        Logger.info("style : BigPicture");
        PushMessage pushMessage = new PushMessage(data);
        NotificationCompat.Builder builder = createBuilder(context, data, false);

        // originalSized is passed as resolveBitmap's isUseDefaultBitmap flag; buildStyle forwards
        // its own isUseDefaultBitmap into this parameter, so true selects the configured thumbnail
        // image.
        Bitmap resolvedBitmap = resolveBitmap(context, bitmap, originalSized);

        if (resolvedBitmap != null) {
            builder.setLargeIcon(resolvedBitmap);
        }

        builder.setContentTitle(toCharSequence(pushMessage.title));
        String bigTextContent = pushMessage.message;

        if (!StringUtils.isEmpty(PushSettings.getTmsNotiContent(context))) {
            bigTextContent = PushSettings.getTmsNotiContent(context);
        }
        builder.setContentText(toCharSequence(bigTextContent));

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);

        // The expanded picture is the raw pushed bitmap, independent of the large icon resolved
        // above.
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.setBigContentTitle(toCharSequence(pushMessage.title));
        bigPictureStyle.setSummaryText(toCharSequence(pushMessage.message));

        // largeIcon 사용시 아래 옵션을 통해 bitmap 적용
        boolean isShowLargeIcon = PushSettings.isShowLargeIconWhenExpanded(context);
        Bitmap largeIcon = null;

        if (isShowLargeIcon) {

            boolean isUseThumbnail = PushSettings.isShowThumbnailWhenExpanded(context);

            if (isUseThumbnail) {
                largeIcon = resolveBitmap(context, bitmap, originalSized);
            } else {
                largeIcon = loadDefaultBitmap(context);
            }

            if (largeIcon != null) {
                bigPictureStyle.bigLargeIcon(largeIcon);
            }
        } else {
            // A null big large icon clears the large icon in the expanded state, while the
            // collapsed state keeps the one set above.
            bigPictureStyle.bigLargeIcon((Bitmap) null);
        }

        builder.setStyle(bigPictureStyle);
        return builder;
    }

    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildBigTextStyle(Context context, Bundle data, boolean originalSized, boolean isUseDefaultBitmap) {
        // The large icon is the configured thumbnail image or the default large icon. BigTextStyle
        // is attached only when originalSized is false and big-text mode is on; otherwise only the
        // plain title and text are set.
        Logger.info("style : BigText");
        PushMessage pushMessage = new PushMessage(data);
        NotificationCompat.Builder builder = createBuilder(context, data, originalSized);

        Bitmap thumbnail = null;
        if (isUseDefaultBitmap) {
            thumbnail = PushSettings.getThumbnailImage(context);
        } else {
            thumbnail = loadDefaultBitmap(context);
        }

        if (thumbnail != null) {
            builder.setLargeIcon(thumbnail);
        }

        builder.setContentTitle(toCharSequence(pushMessage.title));
        builder.setContentText(toCharSequence(pushMessage.message));

        // BigText 사용자 설정이 참일경우만 bigtext style 을 사용
        if (!originalSized && PushSettings.isBigTextMode(context)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);

            builder.setContentTitle(toCharSequence(pushMessage.title));

            // The collapsed text may come from the configured content, while bigText below always
            // carries the pushed message, so the short and expanded texts can differ.
            String bigTextContent = pushMessage.message;

            if (!StringUtils.isEmpty(PushSettings.getTmsNotiContent(context))) {
                bigTextContent = PushSettings.getTmsNotiContent(context);
            }
            builder.setContentText(toCharSequence(bigTextContent));

            bigTextStyle.setBigContentTitle(toCharSequence(pushMessage.title));
            bigTextStyle.bigText(toCharSequence(pushMessage.message));

            builder.setStyle(bigTextStyle);
        }
        return builder;
    }

    @TargetApi(11)
    public void applyYoutubePadding(Context context, RemoteViews remoteViews) {
        // Same conditions and left, top and bottom values as applyPadding, applied to the youtube
        // content layout; the right padding stays 0 in both branches.
        boolean isSnow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S;


        if (!isSnow && !isMiuiDevice(context)) {
            int leftPadding = 0;
            int rightPadding = 0;
            int topPadding = 0;
            int bottomPadding = 0;

            if (isSamsungModel(context)) {
                leftPadding = dpToPx(context, 18);
                topPadding = dpToPx(context, 16);
                bottomPadding = dpToPx(context, 16);
            } else {
                leftPadding = dpToPx(context, 10);
                topPadding = dpToPx(context, 16);
                bottomPadding = dpToPx(context, 16);
            }

            remoteViews.setViewPadding(ViewIds.youtubeContentLayout,
                    leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildYoutubeStyle(Context context, Bundle data, Bitmap bitmap
            , boolean originalSized, boolean isUseDefaultBitmap) {

        // The collapsed and heads-up states use the youtube layout, with the image in either a
        // square or a wide image view. Unless originalSized is set, an expanded view is then built
        // as in buildFullImageStyle, with colors recomputed from the pushed bitmap.
        Logger.info("style : Youtube");
        PushMessage pushMessage = new PushMessage(data);
        NotificationCompat.Builder builder = createBuilder(context, data, originalSized);


        Bitmap resolvedBitmap = bitmap;

        // isUseDefaultBitmap swaps the configured thumbnail image in for the collapsed layout.
        if (isUseDefaultBitmap) {
            resolvedBitmap = PushSettings.getThumbnailImage(context);
        }

        RemoteViews youtubeViews = createYoutubeViews(context);

        applyYoutubePadding(context, youtubeViews);

        int smallIcon = getSmallIconResId(context);

        boolean isColorized = isColorizedEnabled(pushMessage);

        int backgroundColor = -1;
        int titleColor = -1;
        int textColor = -1;
        int iconColor = -1;

        if (isColorized) {
            PaletteExtractor palette = new PaletteExtractor(context, resolvedBitmap);
            iconColor = palette.getAccentColor();
            textColor = palette.getTextColor();
            backgroundColor = palette.getBackgroundColor();
            titleColor = iconColor;
        } else {
            iconColor = resolveColor(context, isColorized);
        }

        // A 0 from resolveColor means no usable color, so the layout's own colors remain.
        if (iconColor != 0) {
            youtubeViews.setTextColor(ViewIds.appName
                    , iconColor);
            youtubeViews.setInt(ViewIds.smallIcon,
                    "setColorFilter", iconColor);
            youtubeViews.setInt(ViewIds.expandIcon,
                    "setColorFilter", iconColor);
        }

        if (isColorized) {
            youtubeViews.setInt(ViewIds.contentLayout,
                    "setBackgroundColor", backgroundColor);
            youtubeViews.setTextColor(ViewIds.titleText
                    , titleColor);
            youtubeViews.setTextColor(ViewIds.contentText
                    , textColor);

            youtubeViews.setTextColor(ViewIds.timeText
                    , textColor);

            youtubeViews.setTextColor(ViewIds.subText
                    , textColor);
        }


        youtubeViews.setTextViewText(ViewIds.titleText
                , toCharSequence(pushMessage.title));

        youtubeViews.setTextViewText(ViewIds.contentText
                , toCharSequence(pushMessage.message));


        if (resolvedBitmap != null) {
            // Only an exact ratio of 1.0, such as 512x512, goes to the square view; 1280x720 gives
            // about 1.78 and uses the wide view. One of the two views is shown and the other is
            // hidden.
            float rate = resolvedBitmap.getWidth() / (float) resolvedBitmap.getHeight();
            if (rate == 1.0f) {
                // 정사각형 형태의 이미지일경우 별도 이미지뷰에 적용
                youtubeViews.setImageViewBitmap(ViewIds.squareImage, resolvedBitmap);
                youtubeViews.setViewVisibility(ViewIds.youtubeImage, View.GONE);
                youtubeViews.setViewVisibility(ViewIds.squareImage, View.VISIBLE);
            } else {

                // 아닌경우 기본 이미지에 적용
                youtubeViews.setImageViewBitmap(ViewIds.youtubeImage, resolvedBitmap);
                youtubeViews.setViewVisibility(ViewIds.youtubeImage, View.VISIBLE);
                youtubeViews.setViewVisibility(ViewIds.squareImage, View.GONE);
            }
        }

        youtubeViews.setTextViewText(ViewIds.timeText, DateUtils.getCurrentTime());
        youtubeViews.setTextViewText(ViewIds.appName, PushSettings.getAppLabel(context));
        youtubeViews.setImageViewResource(ViewIds.smallIcon, smallIcon);

        builder.setCustomContentView(youtubeViews);
        builder.setCustomHeadsUpContentView(youtubeViews);
        builder.setContentTitle(toCharSequence(pushMessage.title));
        builder.setContentText(toCharSequence(pushMessage.message));

        if (originalSized) {
            return builder;
        }

        // The flag is inverted as in buildFullImageStyle: isUseDefaultBitmap true yields the
        // pushed bitmap or the large icon, and false yields the configured thumbnail image.
        Bitmap thumbnail = resolveBitmap(context, bitmap, !isUseDefaultBitmap);

        // Second color set for the expanded views; it starts as a copy of the collapsed colors and
        // is recomputed from the pushed bitmap when colorized.
        int iconColor2;
        int titleColor2 = titleColor;
        int textColor2 = textColor;
        int backgroundColor2 = backgroundColor;

        if (isColorized) {
            PaletteExtractor palette = new PaletteExtractor(context, bitmap);
            iconColor2 = palette.getAccentColor();
            textColor2 = palette.getTextColor();
            backgroundColor2 = palette.getBackgroundColor();
            titleColor2 = iconColor2;
        } else {
            // 설정된 아이콘 색상 가져오기
            iconColor2 = resolveColor(context, isColorized);
        }

        // 이미지가 전달되지 않았을 경우 컨텐츠 텍스트 길이에 따라 미니 or 확대
        if (bitmap == null) {

            // Text-only case: in big-text mode an overflowing message gets the compact expanded
            // layout and both views show the expand arrow, while text that fits hides the arrow.
            CharSequence contentText = toCharSequence(pushMessage.message);
            if (isTextOverflowing(context, contentText, thumbnail)) {
                if (PushSettings.isBigTextMode(context)) {
                    RemoteViews smallViews = createCompactViews(context);

                    applyCommonViewsFull(context, smallViews, pushMessage, smallIcon, thumbnail, isColorized,
                            iconColor2, titleColor2, textColor2, backgroundColor2, true);
                    builder.setCustomBigContentView(smallViews);

                    youtubeViews.setViewVisibility(ViewIds.expandIcon, View.VISIBLE);
                    smallViews.setViewVisibility(ViewIds.expandIcon, View.VISIBLE);
                    return builder;
                }
            } else {
                youtubeViews.setViewVisibility(ViewIds.expandIcon, View.GONE);
            }
            youtubeViews.setTextViewText(ViewIds.contentText, toCharSequence(pushMessage.message));
            return builder;
        }

        // A pushed bitmap gets the ratio-based expanded image layout, filled, padded and scaled as
        // in buildCustomImageStyle.
        RemoteViews imageViews = createImageViews(context, bitmap);

        Bitmap largeIcon = thumbnail;

        if (PushSettings.isShowLargeIconWhenExpanded(context)) {

            if (PushSettings.isShowThumbnailWhenExpanded(context)) {
                largeIcon = resolveBitmap(context, bitmap, isUseDefaultBitmap);
            } else {
                largeIcon = loadDefaultBitmap(context);
            }
        }

        applyCommonViewsFull(context, imageViews, pushMessage, smallIcon, largeIcon, isColorized,
                iconColor2, titleColor2, textColor2, backgroundColor2, true);

        applyImagePadding(context, imageViews);

        applyScaleType(context, imageViews, bitmap);

        builder.setCustomBigContentView(imageViews);
        return builder;

    }

    /**
     * Messaging style whose user Person is built from the title and from the thumbnail or the app
     * icon. The pushed image is written to a cache file, shared through the app's FileProvider and
     * attached as an image message; when no content URI can be obtained, the result comes from
     * buildStyle and the builder created here is dropped.
     */
    @TargetApi(11)
    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildConversationStyle(Context context, Bundle data, Bitmap bitmap,
                                                             boolean isUseDefaultBitmap) {
        Logger.info("style : Conversation");
        PushMessage pushMessage = new PushMessage(data);
        NotificationCompat.Builder builder = createBuilder(context, data, false);
        CharSequence title = toCharSequence(pushMessage.title);
        CharSequence content = toCharSequence(pushMessage.message);
        builder.setContentTitle(title);
        builder.setContentText(content);

        // The Person icon is the configured thumbnail image when isUseDefaultBitmap is set,
        // otherwise the default large icon.
        Bitmap icon = null;

        if (isUseDefaultBitmap) {
            icon = PushSettings.getThumbnailImage(context);
        } else {
            icon = loadDefaultBitmap(context);
        }

        IconCompat iconCompat;

        boolean isColorized = isColorizedEnabled(pushMessage);

        if (icon != null) {
            iconCompat = IconCompat.createWithBitmap(icon);
        } else {
            int smallIcon = getSmallIconResId(context);
            // BitmapFactory returns null for vector drawables, so drawableToBitmap renders such an
            // icon instead.
            Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(), smallIcon);
            if (bitmapIcon == null) {
                bitmapIcon = drawableToBitmap(context, smallIcon);
            }
            iconCompat = IconCompat.createWithBitmap(bitmapIcon);

            // The configured icon color tints the fallback icon, unless resolveColor rejected it
            // and returned 0.
            int color = resolveColor(context, isColorized);
            if (color != 0) {
                iconCompat.setTint(color);
            }
        }

        // This Person is the style's user and is named after the notification title.
        Person person = (new Person.Builder())
                .setIcon(iconCompat)
                .setName(title)
                .build();

        // Image-carrying message with empty text; its data URI is attached further down, once the
        // file has been written.
        NotificationCompat.MessagingStyle.Message message
                = new NotificationCompat.MessagingStyle.Message("", System.currentTimeMillis(), (Person) null);


        // The "image" cache folder must exist before the file can be created inside it.
        File dir = new File(context.getCacheDir(), "image");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }


        // Fixed file name, so each conversation notification overwrites the image written by the
        // previous one.
        File pushImgFile = new File(context.getCacheDir(), "image/bigPicture.png");

        try {
            pushImgFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // PNG is lossless, so the quality value of 100 has no effect; the bytes are then written
        // to the cache file.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] byteImg = os.toByteArray();

        try {
            FileOutputStream outputStream = new FileOutputStream(pushImgFile);
            outputStream.write(byteImg);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri pushImgUri = null;
        // The authority is the package name plus ".tms.provider", so the host app needs a
        // FileProvider with that authority that covers the cache "image" path; getUriForFile
        // throws IllegalArgumentException when the path is not covered.
        String authorities = PushSettings.getOwnPackageName(context) + ".tms.provider";
        try {
            pushImgUri = FileProvider.getUriForFile(context, authorities, pushImgFile);
        } catch (NullPointerException | IllegalArgumentException e) {
            Logger.error("cannot found FileProvider " + authorities);
            pushImgUri = null;
        }

        // 이미지 URI 를 얻지 못하면 이미지 스타일로 대체
        if (pushImgUri == null) return buildStyle(context, data, bitmap, isUseDefaultBitmap);

        // The image is attached as the message's data, with its MIME type, so the messaging style
        // can show it with the text.
        message.setData("image/png", pushImgUri);

        // The text message is stamped 100 ms after the image message.
        NotificationCompat.MessagingStyle.Message lastMessage
                = new NotificationCompat.MessagingStyle.Message(content, System.currentTimeMillis() + 100, (Person) null);

        // Both messages have a null sender, which marks them as coming from the style's user, the
        // title Person built above.
        NotificationCompat.MessagingStyle messagingStyle = (new NotificationCompat.MessagingStyle(person)).addMessage(lastMessage).addMessage(message);

        builder.setStyle(messagingStyle);
        return builder;
    }

    @TargetApi(11)
    public void applyDarkModeColors(Context context, RemoteViews newCustomView) {
        // Applies only on API 28 in night mode, matching the dark layouts chosen by the
        // createXxxViews methods; backgrounds and text colors are set from the dark color
        // resources.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isNightMode(context)) {

            newCustomView.setInt(ViewIds.imageLayout,
                    "setBackgroundColor", context.getResources().getColor(ColorIds.darkBackground));
            newCustomView.setInt(ViewIds.backgroundLayout,
                    "setBackgroundColor", context.getResources().getColor(ColorIds.darkBackground));
            newCustomView.setTextColor(ViewIds.appName
                    , context.getResources().getColor(ColorIds.darkAppName));
            newCustomView.setTextColor(ViewIds.timeText
                    , context.getResources().getColor(ColorIds.darkTime));
            newCustomView.setTextColor(ViewIds.titleText
                    , context.getResources().getColor(ColorIds.darkTitle));
            newCustomView.setTextColor(ViewIds.contentText
                    , context.getResources().getColor(ColorIds.darkContent));


        }
    }

    /**
     * A smallestScreenWidthDp of 600 or more counts as a tablet in either orientation.
     */
    public boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * Pixel width of the current display metrics; getDeviceWidth converts it to dp.
     */
    public float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    public boolean hasForegroundServicePermission(Context context) {
        // The foreground-service permission was introduced in API 28, so it is treated as held on
        // earlier versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true;

        return ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(28)
    public boolean isForegroundServiceDenied(Context context) {
        return !hasForegroundServicePermission(context);
    }

    public boolean isSamsungModel(Context context) {


        // True only when a listed launcher resolves as a home app, the model name starts with
        // "SM-" and the OS is API 26 or later; model strings shorter than 3 characters are
        // rejected before substring is called.
        if (!isSamsungLauncher(context)) return false;
        String model = DeviceUtils.getModel();

        if (model.length() < 3) return false;

        String prefix = model.substring(0, 3);
        if (prefix.contains("SM-")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return true;
            }
        }
        return false;
    }

    public boolean isSamsungFold(Context context) {

        // Requires the same launcher match and a model name starting with "SM-F9"; names shorter
        // than 5 characters return false before substring is called.
        if (!isSamsungLauncher(context)) return false;
        String model = DeviceUtils.getModel();

        if (model.length() < 5) return false;

        String prefix = model.substring(0, 5);
        if (prefix.contains("SM-F9")) {
            return true;
        }
        return false;
    }


    public boolean isSamsungLauncher(Context context) {

        // Returns true when any activity that answers the home intent belongs to a listed package,
        // whichever launcher is set as default; null entries and empty package names are skipped.
        List<String> launchers = new ArrayList<String>();
        launchers.add("com.sec.android.app.launcher");
        launchers.add("com.sec.android.app.twlauncher");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list == null) return false;

        int size = list.size();

        if (size == 0) return false;

        for (ResolveInfo info : list) {

            if (info == null) continue;
            if (info.activityInfo == null) continue;

            String packageName = info.activityInfo.packageName;

            if (TextUtils.isEmpty(packageName)) continue;

            if (launchers.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMiuiDevice(Context context) {
        // Decided by the launcher check alone.
        if (isMiuiLauncher(context)) {
            return true;
        }

        return false;
    }

    @TargetApi(26)
    public boolean isMiuiLauncher(Context context) {

        // Same lookup as isSamsungLauncher with a different package list; a match turns off custom
        // layouts in useCustomStyle and the extra padding in applyPadding.
        List<String> launchers = new ArrayList<String>();
        launchers.add("com.miui.miuilite");
        launchers.add("com.miui.home");
        launchers.add("com.miui.miuihome");
        launchers.add("com.miui.miuihome2");
        launchers.add("com.miui.mihome");
        launchers.add("com.miui.mihome2");
        launchers.add("com.i.miui.launcher");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list == null) return false;

        int size = list.size();

        if (size == 0) return false;

        for (ResolveInfo info : list) {

            if (info == null) continue;
            if (info.activityInfo == null) continue;

            String packageName = info.activityInfo.packageName;

            if (TextUtils.isEmpty(packageName)) continue;

            if (launchers.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNewKernel(Context context) {

        // Applies only to isSamsungModel devices on exactly API 28. The second dot-separated field
        // of the kernel release is read as a number: "4.9.112" gives 9 and returns true, "4.4.153"
        // gives 4 and returns false, and a missing or non-numeric field returns false.
        if (!isSamsungModel(context)) return false;
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) return false;

        String kernelVersion = getKernelRelease(context);

        if (TextUtils.isEmpty(kernelVersion)) return false;

        Logger.debug("kernel " + kernelVersion);
        // split takes a regular expression, so the dot must be quoted; a bare "." would match
        // every character.
        String regex = Pattern.quote(".");
        int minorNumber = 0;
        try {
            minorNumber = Integer.parseInt(kernelVersion.split(regex)[1]);
        } catch (Exception e) {
            return false;
        }

        return minorNumber > 4;
    }

    /**
     * Divides by the display density: 1080px at density 3 gives 360dp.
     */
    public float pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * Kernel release from uname; any failure yields an empty string, which hasNewKernel treats as
     * false.
     */
    public String getKernelRelease(Context context) {
        try {
            return android.system.Os.uname().release;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 18dp at density 2.75 is 49.5, plus
     * 0.5 gives 50.
     */
    public int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Masks uiMode so that only the night bits are compared.
     */
    public boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public int resolveColor(Context context, boolean isColorized) {
        // An empty color setting leaves 0, which callers read as "no color"; colorized mode
        // returns the parsed value unchecked. Otherwise the color needs contrast above 1.6 with
        // both black and white on API 28 and later, or with white alone before that, or 0 is
        // returned. Example: "#000000" has contrast 1.0 with black, so it is rejected on API 28+,
        // but its contrast of 21 with white keeps it on older versions.
        String colorString = PushSettings.getTmsNotiBackColor(context);

        int colorParsed = 0;

        if (!TextUtils.isEmpty(colorString)) {
            colorParsed = Color.parseColor(colorString);
        }

        // 기본 색생 또는 명암대비 설정
        if (isColorized || colorParsed == 0) {
            return colorParsed;
        }

        // Color 설정이 배경색과 명암대비가 부족한 경우 기본색상으로 사용하도록 처리
        double blackContrast = ColorUtils.calculateContrast(colorParsed, Color.BLACK);
        boolean blackCondition = blackContrast > 1.6f;

        double whiteContrast = ColorUtils.calculateContrast(colorParsed, Color.WHITE);
        boolean whiteCondition = whiteContrast > 1.6f;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (blackCondition && whiteCondition) {
                return colorParsed;
            }
        } else {
            if (whiteCondition) {
                return colorParsed;
            }
        }

        Logger.warn("Default color is set forced because color must have contrast with background color");
        return 0;
    }

    public String resolveChannelId(Context context) {

        // A forced channel id from the settings wins; otherwise the stored "noti_channel_id" is
        // used, or "0" when nothing has been stored yet.
        String customId = PushSettings.getNotificationChannelIdSetByForced(context);

        if (TextUtils.isEmpty(customId)) {

            String channelId = SharedPrefs.getString(context, "noti_channel_id");

            if (StringUtils.isEmpty(channelId)) {
                channelId = "0";
            }

            return channelId;
        }
        return customId;
    }

    /**
     * 사용할 이미지 선택
     *
     * isUseDefaultBitmap 이 true 인 경우 썸네일 사용,
     * 아닌 경우 썸네일 표시 설정이 켜져 있고 이미지가 있으면 해당 이미지, 그 외에는 라지아이콘 설정 이미지 사용
     */
    public Bitmap resolveBitmap(Context context, Bitmap thumbnail, boolean isUseDefaultBitmap) {
        // The large icon comes from a configured bitmap or, failing that, from a positive drawable
        // resource id; a decode failure leaves it null.
        Bitmap iconBitmap = PushSettings.getLargeIcon(context);

        if (iconBitmap == null) {
            int userSetIcon = PushSettings.getTmsSetLargeIcon(context);
            if (userSetIcon > 0) {
                try {
                    iconBitmap = BitmapFactory.decodeResource(context.getResources(), userSetIcon);
                } catch (Exception ignored) {
                }
            }
        }

        // isUseDefaultBitmap returns the configured thumbnail image outright; otherwise the passed
        // bitmap is kept only when thumbnails are enabled and it is non-null, else the large icon
        // is returned, which may be null.
        if (isUseDefaultBitmap) {
            thumbnail = PushSettings.getThumbnailImage(context);
        } else if (!PushSettings.isNotificationShowThumbnail(context) || thumbnail == null) {
            thumbnail = iconBitmap;
        }
        return thumbnail;
    }

    // 이미지 비율에 맞는 확대 레이아웃 선택
    @TargetApi(12)
    public RemoteViews createImageViews(Context context, Bitmap thumbnail) {
        // Starts from the heads-up layout, which is kept for the FIXED ratio type, on API 31+ apps
        // that target 31, and for images with a zero dimension. Otherwise the image height is
        // scaled to the device width in dp, 96 is added, and the layout whose height bucket holds
        // the sum is used.
        RemoteViews imageViews = createHeadsUpViews(context);

        switch (PushSettings.getExpandedRatioType(context)) {
            case FIXED :
                break;
            default : {

                boolean isSnow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S;

                if (isSnow) break;

                // A zero width or height would break the ratio below, so such images keep the
                // heads-up layout.
                if (thumbnail.getWidth() == 0 || thumbnail.getHeight() == 0) {
                    break;
                }

                isSamsungModel(context);

                float imageWidth = thumbnail.getWidth();
                float imageHeight = thumbnail.getHeight();

                if (imageWidth <= 0 || imageHeight <= 0) break;

                float ratio = imageWidth / imageHeight;

                if (ratio <= 0) break;

                // expectedHeight is the image's height once it is stretched to the device width in
                // dp.
                float deviceWidth = getDeviceWidth(context);

                float expectedHeight = deviceWidth / ratio;

                Logger.debug("width : " + deviceWidth  +
                        "/ height : " + expectedHeight + ", image width : " + imageWidth + " / height : " + imageHeight + " ratio : " + ratio);

                // Upper bounds of the height buckets, in dp. Example: a 1000x500 image on a
                // 360dp-wide screen gives ratio 2 and expectedHeight 180; plus 96 that is 276,
                // which falls in [276, 298) and selects imageUnder298. Heights below 276 get the
                // same layout, and heights of 666 or more get imageOver666.
                float firstRowMax = 276f;
                float secondRowMax = 298f;
                float thirdRowMax = 300f;
                float fourthRowMax = 325f;
                float fifthRowMax = 336f;
                float sixthRowMax = 366f;
                float seventhRowMax = 368f;
                float eighthRowMax = 381f;
                float ninethRowMax = 402f;
                float tenthRowMax = 416f;
                float eleventhRowMax = 456f;
                float twelfthRowMax = 476f;
                float thirteenthRowMax = 504f;
                float fourteenthRowMax = 523f;
                float fifteenthRowMax = 666f;

                // 이미지 외 레이아웃 영역 높이 추가
                expectedHeight += 96f;

                if (expectedHeight < firstRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder298);
                } else if (expectedHeight >= firstRowMax && expectedHeight < secondRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder298);
                } else if (expectedHeight >= secondRowMax && expectedHeight < thirdRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder300);
                } else if (expectedHeight >= thirdRowMax && expectedHeight < fourthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder325);
                } else if (expectedHeight >= fourthRowMax && expectedHeight < fifthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder336);
                } else if (expectedHeight >= fifthRowMax && expectedHeight < sixthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder366);
                } else if (expectedHeight >= sixthRowMax && expectedHeight < seventhRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder368);
                } else if (expectedHeight >= seventhRowMax && expectedHeight < eighthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder381);
                } else if (expectedHeight >= eighthRowMax && expectedHeight < ninethRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder402);
                } else if (expectedHeight >= ninethRowMax && expectedHeight < tenthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder416);
                } else if (expectedHeight >= tenthRowMax && expectedHeight < eleventhRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder456);
                } else if (expectedHeight >= eleventhRowMax && expectedHeight < twelfthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder476);
                } else if (expectedHeight >= twelfthRowMax && expectedHeight < thirteenthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder504);
                } else if (expectedHeight >= thirteenthRowMax && expectedHeight < fourteenthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder523);
                } else if (expectedHeight >= fourteenthRowMax && expectedHeight < fifteenthRowMax) {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageUnder666);
                } else {
                    imageViews = new RemoteViews(context.getPackageName(),
                            DialogLayouts.imageOver666);
                }

                // Only the ratio-chosen layouts get the dark overrides here; the heads-up fallback
                // already has a dark variant chosen in createHeadsUpViews.
                applyDarkModeColors(context, imageViews);
                break;
            }
        }
        return imageViews;
    }

    public CharSequence toCharSequence(String text) {
        // Empty text and text without HTML are returned unchanged; otherwise the HTML is parsed
        // into styled text, with the legacy flag from API 25 and the flagless call before that.
        CharSequence result = text;
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        if (StringUtils.containsHtml(text)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = Html.fromHtml(text);
            }
        }
        return result;
    }

    private float getDeviceWidth(Context context) {
        // In landscape the display height is measured instead of the width. A non-positive result
        // falls back to 360dp, "SM-F9" models get 320, and tablets get 570 (isSamsungModel) or
        // 408, replacing the measured value.
        float width = 0.0f;
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = pxToDp(context, getScreenHeight(context));
        } else {
            width = pxToDp(context, getScreenWidth(context));
        }

        Logger.debug("deviceWidth : " + width);

        if (width <= 0) {
            return 360.0f;
        }

        if (isSamsungFold(context)) {
            return 320.0f;
        }

        if (isTablet(context)) {
            Logger.info("isRunningOnTablet : true");
            if (isSamsungModel(context)) {
                width = 570.0f;
            } else {
                width = 408.0f;
            }
        }

        return width;
    }


    public NotificationCompat.Builder buildStyle(Context context, Bundle data
            , Bitmap bitmap, boolean isUseDefaultBitmap) {
        // Custom layouts are used when enabled and no listed launcher matched, else
        // BigPictureStyle; isUseDefaultBitmap reaches buildBigPictureStyle as its originalSized
        // argument.
        NotificationCompat.Builder builder = null;
        if (useCustomStyle(context)) {
            builder = buildCustomImageStyle(context, data, bitmap, isUseDefaultBitmap);
        } else {
            builder = buildBigPictureStyle(context, data, bitmap, isUseDefaultBitmap);
        }
        return builder;
    }

    @TargetApi(12)
    @SuppressLint("NewApi")
    public NotificationCompat.Builder buildCustomTextStyle(Context context, Bundle data, Bitmap bitmap
            , boolean originalSized, boolean isUseDefaultBitmap) {

        // The collapsed view always uses the default layout; an expanded compact view is added
        // only when the message overflows one line in big-text mode. In colorized mode without a
        // bitmap, the colors are derived from the configured icon color.
        Logger.info("style : CustomText");
        PushMessage pushMessage = new PushMessage(data);
        NotificationCompat.Builder builder = createBuilder(context, data, originalSized);

        boolean isColorized = isColorizedEnabled(pushMessage);

        // Resolved first because the colorized branch without a bitmap uses it as its palette
        // source color.
        int iconColor = resolveColor(context, isColorized);

        int smallIcon = getSmallIconResId(context);
        Bitmap thumbnail = null;
        // isUseDefaultBitmap takes the configured thumbnail image; otherwise resolveBitmap picks
        // the passed bitmap or the large icon, and with a null bitmap that is the large icon.
        if (isUseDefaultBitmap) {
            thumbnail = PushSettings.getThumbnailImage(context);
        } else {
            thumbnail = resolveBitmap(context, bitmap, isUseDefaultBitmap);
        }

        int backgroundColor = -1;
        int titleColor = -1;
        int textColor = -1;

        if (isColorized) {
            PaletteExtractor palette = null;
            // An icon color of 0 leaves nothing to fill the sample bitmap with, so the placeholder
            // colors remain.
            if (bitmap == null) {
                if (iconColor == 0) {
                    textColor = -1;
                    titleColor = -1;
                } else {
                    // 설정된 색상으로 채운 비트맵에서 색상 추출
                    Bitmap colorizedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(colorizedBitmap);
                    canvas.drawColor(iconColor);
                    canvas.drawBitmap(colorizedBitmap, 0, 0, null);
                    // The 10x10 bitmap filled with the icon color gives PaletteExtractor a
                    // single-color sample, so the accent, text and background colors all derive
                    // from the configured color.
                    palette = new PaletteExtractor(context, colorizedBitmap);

                    iconColor = palette.getAccentColor();
                    textColor = palette.getTextColor();
                    backgroundColor = palette.getBackgroundColor();

                    titleColor = iconColor;
                }
            } else {
                palette = new PaletteExtractor(context, bitmap);
                iconColor = palette.getAccentColor();
                textColor = palette.getTextColor();
                backgroundColor = palette.getBackgroundColor();
                titleColor = iconColor;
            }
        }

        RemoteViews smallViews = createDefaultViews(context);
        applyCommonViews(context, smallViews, pushMessage, smallIcon, thumbnail, isColorized,
                iconColor, titleColor, textColor, backgroundColor);


        CharSequence contentText = toCharSequence(pushMessage.message);
        // Overflow decides the expanded view; in big-text mode both views show the expand arrow,
        // and without it the message goes into the collapsed view only.
        if (isTextOverflowing(context, contentText, thumbnail)) {

            if (PushSettings.isBigTextMode(context)) {
                RemoteViews bigViews = createCompactViews(context);
                applyCommonViewsFull(context, bigViews, pushMessage, smallIcon, thumbnail, isColorized,
                        iconColor, titleColor, textColor, backgroundColor, true);
                builder.setCustomBigContentView(bigViews);

                smallViews.setViewVisibility(ViewIds.expandIcon, View.VISIBLE);
                bigViews.setViewVisibility(ViewIds.expandIcon, View.VISIBLE);

            } else {
                smallViews.setTextViewText(ViewIds.contentText, toCharSequence(pushMessage.message));
            }
        } else {
            // 한 줄에 들어가는 경우 확장 아이콘 숨김
            smallViews.setViewVisibility(ViewIds.expandIcon, View.GONE);
            // Replaces any configured content that applyCommonViews wrote in big-text mode, so a
            // message that fits is shown as pushed.
            smallViews.setTextViewText(ViewIds.contentText, toCharSequence(pushMessage.message));
        }

        // originalSized forces the expand arrow to show even when the text fits.
        if (originalSized) {
            smallViews.setViewVisibility(ViewIds.expandIcon, View.VISIBLE);
        }

        builder.setCustomContentView(smallViews);
        builder.setCustomHeadsUpContentView(smallViews);
        builder.setContentTitle(toCharSequence(pushMessage.title));
        builder.setContentText(toCharSequence(pushMessage.message));

        return builder;
    }

    public NotificationCompat.Builder buildTextStyle(Context context, Bundle data
            , boolean originalSized, boolean isUseDefaultBitmap) {
        // Same custom-or-platform choice as buildStyle, for text-only notifications.
        NotificationCompat.Builder builder = null;
        if (useCustomStyle(context)) {
            builder = buildCompactTextStyle(context, data, originalSized, isUseDefaultBitmap);
        } else {
            builder = buildBigTextStyle(context, data, originalSized, isUseDefaultBitmap);
        }

        return builder;
    }

    @TargetApi(12)
    public void applyImagePadding(Context context, RemoteViews newCustomView) {

        // Skipped on API 31+ apps targeting 31, where the system frames custom views.
        boolean isSnow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S;

        if (isSnow) return;

        // NO_PADDING removes all image padding; HAS_PADDING sets side padding of 23dp
        // (isSamsungModel) or 16dp, 16dp at the bottom and none at the top; any other value keeps
        // the layout's own padding.
        switch (PushSettings.getExpandedPaddingType(context)) {
            case NO_PADDING : {
                //이미지 좌우 패딩 0 설정
                newCustomView.setViewPadding(ViewIds.imageLayout,
                        0, 0, 0, 0);
                break;
            }
            case HAS_PADDING : {
                //이미지 좌우 패딩 설정
                int leftPadding = 0;
                int rightPadding = 0;
                if (isSamsungModel(context)) {
                    leftPadding = dpToPx(context, 23);
                    rightPadding = dpToPx(context, 23);
                } else {
                    leftPadding = dpToPx(context, 16);
                    rightPadding = dpToPx(context, 16);
                }
                newCustomView.setViewPadding(ViewIds.imageLayout,
                        leftPadding, 0, rightPadding, dpToPx(context, 16));
                break;
            }
            default : {
                break;
            }
        }
    }

    public void applyCommonViews(Context context, RemoteViews newCustomView, PushMessage pushMessage, int smallIcon
            , Bitmap bitmap, boolean isColorized,
                                 int iconColor, int titleColor, int textColor, int backgroundColor) {
        // Collapsed-view variant: bigView is false, so the expand arrow points down and big-text
        // mode may replace the content text.
        applyCommonViewsFull(context, newCustomView, pushMessage, smallIcon, bitmap, isColorized,
                iconColor, titleColor, textColor, backgroundColor, false);
    }

    public void applyCommonViewsFull(Context context, RemoteViews newCustomView, PushMessage pushMessage, int smallIcon
            , Bitmap bitmap, boolean isColorized,
                                     int iconColor, int titleColor, int textColor, int backgroundColor, boolean bigView) {

        // Content padding comes first; applyPadding does nothing on API 31+ targets and on
        // launcher-matched devices.
        applyPadding(context, newCustomView);


        // Color changes need a non-zero icon color; background, title and text colors are also set
        // only in colorized mode, so a zero icon color leaves even those at the layout defaults.
        if (iconColor != 0) {
            newCustomView.setTextColor(ViewIds.appName
                    , iconColor);
            newCustomView.setInt(ViewIds.smallIcon,
                    "setColorFilter", iconColor);
            newCustomView.setInt(ViewIds.expandIcon,
                    "setColorFilter", iconColor);

            if (isColorized) {
                newCustomView.setInt(ViewIds.contentLayout,
                        "setBackgroundColor", backgroundColor);

                newCustomView.setInt(ViewIds.imageLayout,
                        "setBackgroundColor", backgroundColor);

                newCustomView.setTextColor(ViewIds.titleText
                        , titleColor);
                newCustomView.setTextColor(ViewIds.contentText
                        , textColor);

                newCustomView.setTextColor(ViewIds.timeText
                        , textColor);

                newCustomView.setTextColor(ViewIds.subText
                        , textColor);
            }
        }

        String contentString = pushMessage.message;

        // In big-text mode collapsed views show the configured notification content when it is
        // set, leaving the full message to the expanded view.
        if (!bigView && PushSettings.isBigTextMode(context)) {
            contentString = PushSettings.getTmsNotiContent(context);
            if (TextUtils.isEmpty(contentString)) {
                contentString = pushMessage.message;
            }
        }

        newCustomView.setTextViewText(ViewIds.titleText, toCharSequence(pushMessage.title));
        newCustomView.setTextViewText(ViewIds.contentText, toCharSequence(contentString));
        newCustomView.setTextViewText(ViewIds.timeText, DateUtils.getCurrentTime());
        newCustomView.setTextViewText(ViewIds.appName, PushSettings.getAppLabel(context));
        newCustomView.setImageViewResource(ViewIds.smallIcon, smallIcon);


        // The large icon is shown only with a bitmap, and its container and image are toggled
        // together.
        if (bitmap != null) {
            newCustomView.setImageViewBitmap(ViewIds.largeIcon, bitmap);
            newCustomView.setViewVisibility(ViewIds.largeIconLayout, View.VISIBLE);
            newCustomView.setViewVisibility(ViewIds.largeIcon, View.VISIBLE);
        } else {
            newCustomView.setViewVisibility(ViewIds.largeIconLayout, View.GONE);
            newCustomView.setViewVisibility(ViewIds.largeIcon, View.GONE);
        }

        // Expanded views hide the large icon when the expanded large-icon setting is off, even if
        // a bitmap was given.
        if (bigView && !PushSettings.isShowLargeIconWhenExpanded(context)) {
            newCustomView.setViewVisibility(ViewIds.largeIconLayout, View.GONE);
            newCustomView.setViewVisibility(ViewIds.largeIcon, View.GONE);
        }

        // The arrow points up in expanded views and down in collapsed ones.
        newCustomView.setImageViewResource(ViewIds.expandIcon, bigView ? CornerDrawables.arrowUp : CornerDrawables.arrowDown);
    }

    @TargetApi(12)
    public void applyScaleType(Context context, RemoteViews newCustomView, Bitmap bitmap) {
        // Each supported scale type has its own image view in the layout; the matching view is
        // shown and given the bitmap, and an unknown type leaves the layout untouched.
        ImageView.ScaleType scaleType = PushSettings.getExpandedImageScaleType(context);

        int viewId = 0;

        switch (scaleType) {
            case FIT_CENTER: {
                viewId = ViewIds.imageFitCenter;
                break;
            }
            case FIT_START: {
                viewId = ViewIds.imageFitStart;
                break;
            }
            case FIT_END: {
                viewId = ViewIds.imageFitEnd;
                break;
            }
            case FIT_XY: {
                viewId = ViewIds.imageFitXy;
                break;
            }
            case MATRIX: {
                viewId = ViewIds.imageMatrix;
                break;
            }
            case CENTER: {
                viewId = ViewIds.imageCenter;
                break;
            }
            case CENTER_CROP: {
                viewId = ViewIds.imageCenterCrop;
                break;
            }
            case CENTER_INSIDE: {
                viewId = ViewIds.imageCenterInside;
                break;
            }
            default: {
                return;
            }
        }

        newCustomView.setViewVisibility(viewId, View.VISIBLE);
        newCustomView.setImageViewBitmap(viewId, bitmap);
    }

    /**
     * 빌더 객체 생성함수
     *
     * @param originalSized true 인 경우 소리, 진동, 불빛 없이 별도 채널로 생성
     */
    public NotificationCompat.Builder createBuilder(Context context, Bundle data, boolean originalSized) {

        // Shared base for every style: the channel, auto-cancel, sound, small icon and color,
        // priority, lights, vibration, group key, click intent and delete intent. originalSized
        // builds a muted notification on its own channel.
        PushMessage pushMessage = new PushMessage(data);
        String channelId = resolveChannelId(context);

        NotificationCompat.Builder builder;

        // Before API 26 there are no channels, so the resolved channel id goes unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (originalSized) {
                ensureDefaultChannel(context);
                channelId = "NotificationRich.ID";
            } else {
                ensureChannel(context, channelId);
                // Read again because ensureChannel may have deleted a mismatched channel and
                // stored an incremented id, for example turning "3" into "4".
                channelId = resolveChannelId(context);
            }
            builder = new NotificationCompat.Builder(context, channelId);
            builder.setNumber(1);

        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setAutoCancel(true);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Sound needs the normal ringer mode and a "ring_flag" of "Y" or unset; silent and vibrate
        // modes get no sound.
        if (!originalSized && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            String ring = SharedPrefs.getString(context, "ring_flag");
            if ("Y".equals(ring) || StringUtils.isEmpty(ring)) {
                builder.setSound(getNotificationSound(context));
            } else {
                Logger.debug("ring flag N");
            }
        }

        // 아이콘 설정
        builder.setSmallIcon(getSmallIconResId(context));

        boolean isColorized = isColorizedEnabled(pushMessage);
        // A 0 means no usable color, so no builder color is set.
        int iconColor = resolveColor(context, isColorized);
        if (iconColor != 0) {
            builder.setColor(iconColor);

        }

        // On pre-26 devices priority, not channel importance, decides whether the notification
        // pops up as heads-up.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        if (!originalSized) {
            builder.setLights(1, 1000, 2000);
        }

        boolean groupKeyDisabled = false;

        // originalSized sets an empty vibration pattern; other notifications get default vibration
        // when "vibe_flag" is "Y" or unset.
        if (originalSized) {
            builder.setVibrate(new long[0]);
        } else {
            String vibe = SharedPrefs.getString(context, "vibe_flag");
            if ("Y".equals(vibe) || StringUtils.isEmpty(vibe)) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        }

        boolean skipGroupKey;

        // skipGroupKey is true wherever hasNewKernel is false. Where it is true, regular messages
        // skip the group unless their group flag is "Y" or "F", and originalSized never skips it.
        if (hasNewKernel(context)) {
            if (!originalSized) {
                skipGroupKey = !"Y".equals(pushMessage.getGroupFlag());
                if ("F".equals(pushMessage.getGroupFlag())) {
                    skipGroupKey = false;
                }
            } else {
                skipGroupKey = false;
            }
        } else {
            skipGroupKey = true;
        }

        // With grouping enabled the key is set unless skipGroupKey is true; with grouping
        // disabled, groupKeyDisabled is false, so the key is always set. The key is the message
        // id, so message 42 gets group "42".
        if (PushSettings.isNotiGroupEnabled(context) ? !skipGroupKey : !groupKeyDisabled) {
            builder.setGroup(String.valueOf(pushMessage.getMessageId()));
        }

        PendingIntent contentPendingIntent = null;
        PendingIntent badgingPendingIntent = null;


        // The configured click activity is tried first; a null result, from an unset or unknown
        // class, falls back to a PushReceiver broadcast of badge type 2.
        if (!TextUtils.isEmpty(PushSettings.getNotificationClickActivityClass(context))) {
            contentPendingIntent = createContentIntent(context, data, pushMessage.getMessageId());
        }

        if (contentPendingIntent == null) {
            contentPendingIntent = createBadgeIntent(context, data, 2, pushMessage.getMessageId());
        }

        builder.setContentIntent(contentPendingIntent);

        // The delete intent uses badge type 1, so dismissing the notification also reaches
        // PushReceiver.
        badgingPendingIntent = createBadgeIntent(context, data, 1, pushMessage.getMessageId());

        builder.setDeleteIntent(badgingPendingIntent);
        return builder;
    }

    // 지정된 클래스로 컨텐츠 클릭 인텐트 생성
    @TargetApi(16)
    private PendingIntent createContentIntent(Context context, Bundle data, int notificationId) {
        // Builds the click PendingIntent for the configured activity with the push extras and
        // configured action; the request code is the message id, so FLAG_UPDATE_CURRENT only
        // refreshes a PendingIntent made for the same id.
        Intent intent = null;
        String clickAction = PushSettings.getNotificationClickActivityAction(context);
        String clickClassName = PushSettings.getNotificationClickActivityClass(context);
        if (TextUtils.isEmpty(clickClassName)) {
            return null;
        }

        // The class is loaded by name; an unknown name is logged and null is returned, so
        // createBuilder uses the broadcast fallback.
        try {
            Class clickClass = Class.forName(clickClassName);
            intent = new Intent(context, clickClass);
        } catch (ClassNotFoundException e) {
            Logger.info("cannot found (" + clickClassName + ")");
            intent = null;
        }

        if (intent == null) {
            return null;
        }

        intent.putExtras(data);
        intent.setAction(clickAction);

        // Back-stack mode builds the parent chain declared for the activity and ignores the flag
        // settings; apps targeting API 31 must state mutability, hence FLAG_IMMUTABLE.
        if (PushSettings.isClickActivityUseBackStack(context)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent);
            if (PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
                return stackBuilder.getPendingIntent(notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            return stackBuilder.getPendingIntent(notificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        } else if (PushSettings.isClickActivityFlagsEnabled(context)) {
            // Custom flags are stored as a decimal string; an unparsable value leaves the intent's
            // flags unchanged.
            try {
                int flags = Integer.parseInt(PushSettings.getClickActivityFlags(context));
                intent.setFlags(flags);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // By default the activity starts in a new task that is cleared first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Same mutability rule as the back-stack branch, for the plain activity intent.
        if (PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 소리, 진동 없는 리치 알림용 채널
    @TargetApi(26)
    private void ensureDefaultChannel(Context context) {
        // Creates the muted high-importance "NotificationRich.ID" channel once; on later calls
        // only its name and description are synced, because other settings of an existing channel
        // stay as they are.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = manager.getNotificationChannel("NotificationRich.ID");
        String channelName = PushSettings.getNotificationChannelMutedName(context);
        String description = PushSettings.getNotificationChannelMutedDescription(context);

        if (channel == null) {
            boolean isOreoBadgeOn = PushSettings.isOreoBadgeEnabled(context);
            // Lights, vibration and sound are off so these notifications make no noise.
            NotificationChannel newChannel = new NotificationChannel("NotificationRich.ID", channelName, NotificationManager.IMPORTANCE_HIGH);
            newChannel.setDescription(description);
            newChannel.setShowBadge(isOreoBadgeOn);
            newChannel.enableLights(false);
            newChannel.enableVibration(false);
            newChannel.setSound(null, null);
            newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(newChannel);
            return;
        }

        if (isChannelMatching(channel, channelName, description)) {
            return;
        }

        // Re-registering an existing channel updates its name and description.
        channel.setName(channelName);
        channel.setDescription(description);
        manager.createNotificationChannel(channel);
    }

    @TargetApi(26)
    private void ensureChannel(Context context, String id) {
        // Creates channel id from the current settings when it is missing. When it exists, its
        // name and description are synced. Unless the user may modify channels or a forced id is
        // in use, badge, vibration and sound are then compared with the preferences, and on a
        // mismatch the channel is deleted and recreated under an incremented id that is stored in
        // "noti_channel_id".
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = manager.getNotificationChannel(id);
        boolean isOreoBadgeOn = PushSettings.isOreoBadgeEnabled(context);
        String ring = SharedPrefs.getString(context, "ring_flag");
        // An unset preference counts as on, for both sound and vibration.
        boolean isSoundOn = "Y".equals(ring) || StringUtils.isEmpty(ring);

        String vibe = SharedPrefs.getString(context, "vibe_flag");
        boolean isVibrationOn = "Y".equals(vibe) || StringUtils.isEmpty(vibe);

        String appLabel = PushSettings.getNotificationChannelName(context);
        String description = PushSettings.getNotificationChannelDescription(context);

        if (channel == null) {
            ChannelHelper.prepare();

            channel = new NotificationChannel(id
                    , appLabel
                    , PushSettings.getNotificationImportance(context));

            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(1);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(isOreoBadgeOn);
            channel.enableVibration(isVibrationOn);
            // As a vibration pattern the array means a 1000ms delay, then 1000ms of vibration.
            if (isVibrationOn) {
                channel.setVibrationPattern(new long[]{1000, 1000});
            }
            if (isSoundOn) {
                Uri uri;
                try {
                    // A non-positive sound resource id throws on purpose so that the catch falls
                    // back to the default notification ringtone.
                    int notiSound = PushSettings.getTmsSetNotiSound(context);
                    if (notiSound <= 0) {
                        throw new Exception("default ringtone is set");
                    }
                    uri = Uri.parse(
                            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                                    context.getPackageName() + "/" + notiSound);
                    Logger.debug("notiSound " + notiSound + " uri " + uri.toString());
                } catch (Exception e) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Logger.info(e.getMessage());
                }
                channel.setSound(uri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            } else {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
            Logger.debug("notification channel created : " + id);
        } else {
            Logger.debug("notification channel is exist");

            if (!isChannelMatching(channel, appLabel, description)) {
                channel.setName(appLabel);
                channel.setDescription(description);
                manager.createNotificationChannel(channel);
            }

            // 채널 수정 가능여부(사용자 or custom)
            if(PushSettings.canModifyNotificationChannelByUser(context)) {
                Logger.debug("isCanModifyNotificationChannelByUser: YES");
                return;
            }

            // 강제지정 채널 아이디를 사용하고 있는지 확인
            String customChannelId = PushSettings.getNotificationChannelIdSetByForced(context);
            if (!TextUtils.isEmpty(customChannelId)) {
                Logger.debug("NotificationChannelId: [MANUAL]");
                return;
            }

            // Only the settings the app controls are compared; user-modifiable channels and forced
            // ids have already returned above.
            boolean isChannelSettingMatching = isChannelSettingsMatched(context,
                    channel, isOreoBadgeOn, isVibrationOn, isSoundOn);

            if(isChannelSettingMatching) {
                Logger.debug("isNotificationChannelSettingMatched: YES");
                return;
            }


            Logger.debug("notification channel setting is not matched");
            // Deleting first frees the old id; the new channel is built from the preferences read
            // above.
            deleteChannel(context, id);

            // channel id 는 같은데, 배지, vibrate 혹은 ringtone 설정값과 불일치한다면 새 아이디로 재생성
            String newChannelId = incrementChannelId(id);
            SharedPrefs.putString(context, "noti_channel_id", newChannelId);
            // The recursion stops at an id that has no channel, which is then created, or at one
            // whose settings match. Example: channel "3" vibrates but "vibe_flag" is now "N", so
            // "3" is deleted, "4" is stored, and "4" is created without vibration.
            ensureChannel(context, newChannelId);
        }
    }

    @TargetApi(26)
    private boolean isChannelMatching(NotificationChannel channel, String channelName, String description) {
        // TextUtils.equals compares character content and treats two nulls as equal.
        return TextUtils.equals(channelName, channel.getName()) && TextUtils.equals(description, channel.getDescription());
    }

    @TargetApi(26)
    private boolean isChannelSettingsMatched(Context context, NotificationChannel channel,
                                             boolean isOreoBadgeOn, boolean isVibrationOn, boolean isSoundOn) {
        // Matches only when badge, vibration and sound all agree with the current preferences.
        return isOreoBadgeOn == channel.canShowBadge()
                && isVibrationOn == channel.shouldVibrate() && isSoundMatched(context, isSoundOn, channel.getSound());
    }

    @TargetApi(26)
    private boolean isSoundMatched(Context context, boolean isAudioOn, Uri channelSoundUri) {

        // 무음
        if (channelSoundUri == null) {
            // A channel without sound matches only when sound is off, and a channel with sound
            // never matches sound off.
            return !isAudioOn;
        }

        if (!isAudioOn) {
            return false;
        }

        // getNotificationSound yields the same string ensureChannel builds for a configured sound
        // resource, so a changed resource id, or a switch to or from the default ringtone, counts
        // as a mismatch.
        Uri notifyUri = getNotificationSound(context);

        if (channelSoundUri.toString().equals(notifyUri.toString())) {
            return true;
        }
        return false;
    }


    @TargetApi(8)
    @SuppressWarnings("deprecation")
    private Uri getNotificationSound(Context context) {

        // A positive configured resource id becomes an android.resource URI in this package;
        // otherwise the system default notification sound is used.
        int tmsSetNotiSound = PushSettings.getTmsSetNotiSound(context);
        Logger.debug("notiSound : " + tmsSetNotiSound);
        if (tmsSetNotiSound > 0) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + tmsSetNotiSound);
        } else {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    private PendingIntent createBadgeIntent(Context context
            , Bundle data, int type, int messageId) {
        // Broadcast to PushReceiver carrying the push data and a badge type; type 1 serves as the
        // delete intent and type 2 as the fallback click intent.
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtras(data);
        intent.putExtra("pushreceiver.badge.type", type);
        // The request code is the message id plus the type, so message 40 gets 41 for delete and
        // 42 for click, and the two do not overwrite each other's extras.
        return PendingIntent.getBroadcast(context, messageId + type, intent
                , PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private RemoteViews createDefaultViews(Context context) {
        // Base layout, the dark variant on API 28 in night mode, and the v31 variant whenever both
        // the device and the target are API 31+, which takes precedence over the dark one.
        RemoteViews mView = new RemoteViews(context.getPackageName(), DialogLayouts.defaultLayout);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isNightMode(context)) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.defaultDark);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.defaultV31);
            return mView;
        }
        return mView;
    }

    private RemoteViews createCompactViews(Context context) {
        // Same version and night-mode rules as createDefaultViews, for the compact expanded text
        // layout.
        RemoteViews mView = new RemoteViews(context.getPackageName(), DialogLayouts.compact);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isNightMode(context)) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.compactDark);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.compactV31);
            return mView;
        }

        return mView;
    }


    @TargetApi(12)
    private RemoteViews createHeadsUpViews(Context context) {
        // Same rules, for the heads-up layout that createImageViews falls back to.
        RemoteViews mView = new RemoteViews(context.getPackageName(), DialogLayouts.headsUp);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isNightMode(context)) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.headsUpDark);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.headsUpV31);
            return mView;
        }
        return mView;
    }

    @TargetApi(12)
    private RemoteViews createFullImageViews(Context context) {

        // Same rules, for the full-image layout.
        RemoteViews mView = new RemoteViews(context.getPackageName(), DialogLayouts.fullImage);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isNightMode(context)) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.fullImageDark);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.fullImageV31);
            return mView;
        }
        return mView;
    }

    @TargetApi(12)
    private RemoteViews createYoutubeViews(Context context) {
        // Same rules, for the youtube layout.
        RemoteViews mView = new RemoteViews(context.getPackageName(), DialogLayouts.youtube);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isNightMode(context)) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.youtubeDark);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            mView = new RemoteViews(context.getPackageName(), DialogLayouts.youtubeV31);
            return mView;
        }
        return mView;
    }


    public boolean useCustomStyle(Context context) {
        // Custom layouts are turned off on devices that isMiuiDevice matches, whatever the setting
        // says.
        boolean isUseCustomStyle = PushSettings.isNotificationUseCustomLayout(context);

        boolean isMiuiBuild = isMiuiDevice(context);

        if (isMiuiBuild) {
            return false;
        }
        return isUseCustomStyle;
    }

    // 텍스트 폭이 한 줄 표시 한계를 넘는지 확인
    public boolean isTextOverflowing(Context context, CharSequence contentText, Bitmap bigThumbnail) {
        // Measures the message with a TextView styled by ResourceIds.layoutId and compares the
        // pixel width of its bounds with a fixed limit: 935 without a thumbnail and 820 with one.
        // Empty text, or text that is empty once the HTML is stripped, never overflows.
        if (TextUtils.isEmpty(contentText)) {
            return false;
        }

        String stripHtml = stripHtml(contentText.toString());

        if (TextUtils.isEmpty(stripHtml)) {
            return false;
        }


        // If the style is missing, the TextView keeps its default appearance and the measurement
        // still runs.
        TextView textView = new TextView(context);
        try {
            textView.setTextAppearance(ResourceIds.layoutId);
        } catch (Resources.NotFoundException nfe) {
            Logger.warn("res not found. R.style.TextAppearance_Compat_Notification");
        }

        textView.setText(contentText);
        Rect bounds = new Rect();
        TextPaint textPaint = textView.getPaint();
        int textWidth = 0;
        int limit = 0;

        try {
            // API 29 and later measure the CharSequence with its spans; older versions measure the
            // stripped plain string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textPaint.getTextBounds(contentText, 0, contentText.length(), bounds);
            } else {
                textPaint.getTextBounds(stripHtml, 0, stripHtml.length(), bounds);
            }

            textWidth = bounds.width();
            Logger.debug("textWidth " + textWidth);

            if (bigThumbnail == null) {
                limit = 935;
            } else {
                limit = 820;
            }
        } catch (Exception e) {
            // Any measurement failure counts as overflowing, which favors the expandable layout.
            return true;
        }
        return textWidth > limit;
    }

    public int getSmallIconResId(Context context) {
        // A positive configured small-icon resource wins; otherwise the icon of the app that owns
        // the launch intent is used, and when none is found the error is logged and
        // CornerDrawables.errorIcon is returned.
        int small = PushSettings.getTmsSetIcon(context);

        if (small > 0) {
            Logger.info("small icon(userset) :" + small);
            return small;
        } else {
            String packageName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                packageManager.getResourcesForApplication(appInfo);
                small = appInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (small <= 0) {
                Logger.error("You must set the small icon");
                // 에러 표시를 위한 아이콘
                return CornerDrawables.errorIcon;
            }

            Logger.info("small icon(auto) :" + small);
        }
        return small;
    }

    public Bitmap drawableToBitmap(Context context, int resId) {
        // Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, for icons that
        // BitmapFactory cannot decode.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public boolean isColorizedEnabled(PushMessage pushMessage) {
        // Colorized only when the push's color flag is exactly "Y" and the Palette class is
        // present.
        String colorFlag = pushMessage.colorFlag;

        return !TextUtils.isEmpty(colorFlag) && "Y".equals(colorFlag) && isPaletteAvailable();
    }
}
