/*
 * Bundles popup display options built through a nested Builder. The Builder's constructor sets the
 * defaults, and setIconLayout adjusts a few fields and returns the builder for chaining. build
 * passes the builder to the PopupSettings constructor, which copies each field once. After that
 * the object exposes only getters, so its values do not change, though the Bitmap is the same
 * object the builder held. Fields the Builder never assigns keep Java defaults: false, 0 or null.
 */
package popup;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class PopupSettings{

    /**
     * These flags mirror the Builder's fields one to one. Some are read through getters with other
     * names: isClosable returns showClose, isSwipeable returns footerFlag, and hasPaddingType
     * returns paddingTypeSet.
     */
    private boolean cancelable,dimBackground,statusBarHidden,keepScreenOn,showTitle,fullScreen,autoDismiss,
            hideOnTouch,visibleOnLoad,dismissible,headerVisible,footerVisible,focusable,animatedClose,hasProgress,
            focusOnShow,linkEnabled,fixedHeight,richText,bottomVisible,bottomBarVisible,autoClose,
            showClose,showTitleIcon,showDivider,blurBackground,scrollable,roundCorners,animatedOpen,wrapContent,
            fullWidth,rippleEnabled,rippleEnabledLocked,showBottomBar,hasImage,hasButtons,hasLayout,
            showIcon,footerFlag,showBackButton,showHeaderIcon,shadow,touchOutside,animated,
            autoDismissSet,dismissibleSet,headerVisibleSet,paddingLeftSet,richTextOn,wrapContentSet,
            hasImageFlag,layoutShown,showIconSet,paddingTypeSet,showBackButtonSet,animatedSet;

    /**
     * By default scaleType, imageRes and position hold enum ordinals; the Builder constructor sets
     * them.
     */
    private int  gravity,paddingLeft,paddingTop,marginTop,marginStart,
            paddingBottom, scaleType,imageRes,position,textGravity,headerIcon;

    /**
     * All of these are null by default; of the Builder methods, only setIconLayout assigns one of
     * them (iconName).
     */
    private String title, subtitle,contentText,messageText,titleText, bottomText,headerType, bottomTitle,
            footerTitle,footerText,imageUrl,iconName;

    /**
     * setIconLayout sets layoutClass; the other four Class fields stay null by default.
     */
    private Class contentClass, headerClass,footerClass,bottomClass,layoutClass;

    /**
     * Holds the builder's reference rather than a copy, so changes to that Bitmap show here; null
     * by default.
     */
    private Bitmap bitmap;


    /**
     * Copies every Builder field by plain assignment. Later changes to the builder therefore do
     * not reach this object, except through the shared Bitmap. The constructor is public, so
     * passing a Builder directly works the same as build.
     */
    public PopupSettings(Builder b)
    {
        this.cancelable = b.cancelable;
        this.dimBackground = b.dimBackground;
        this.statusBarHidden = b.statusBarHidden;
        this.keepScreenOn = b.keepScreenOn;
        this.showTitle = b.showTitle;
        this.fullScreen = b.fullScreen;
        this.autoDismiss = b.autoDismiss;
        this.hideOnTouch = b.hideOnTouch;
        this.visibleOnLoad = b.visibleOnLoad;
        this.dismissible = b.dismissible;
        this.gravity = b.gravity;
        this.paddingLeft = b.paddingLeft;
        this.paddingTop = b.paddingTop;
        this.marginTop = b.marginTop;
        this.marginStart = b.marginStart;
        this.paddingBottom = b.paddingBottom;
        this.headerVisible = b.headerVisible;
        this.footerVisible = b.footerVisible;
        this.focusable = b.focusable;
        this.animatedClose = b.animatedClose;
        this.hasProgress = b.hasProgress;
        this.focusOnShow = b.focusOnShow;
        this.linkEnabled = b.linkEnabled;
        this.fixedHeight = b.fixedHeight;
        this.richText = b.richText;
        this.bottomVisible = b.bottomVisible;
        this.bottomBarVisible = b.bottomBarVisible;
        this.autoClose = b.autoClose;
        this.showClose = b.showClose;
        this.showTitleIcon = b.showTitleIcon;
        this.showDivider = b.showDivider;
        this.blurBackground = b.blurBackground;
        this.scrollable = b.scrollable;
        this.roundCorners = b.roundCorners;
        this.animatedOpen = b.animatedOpen;
        this.title = b.title;
        this.contentClass = b.contentClass;
        this.messageText = b.messageText;
        this.subtitle = b.subtitle;
        this.titleText = b.titleText;
        this.bottomText = b.bottomText;
        this.headerType = b.headerType;
        this.headerClass = b.headerClass;
        this.bottomTitle = b.bottomTitle;
        this.bottomClass = b.bottomClass;
        this.footerTitle = b.footerTitle;
        this.footerClass = b.footerClass;
        this.wrapContent = b.wrapContent;
        this.fullWidth = b.fullWidth;
        this.footerText = b.footerText;
        this.imageUrl = b.imageUrl;
        this.rippleEnabled = b.rippleEnabled;
        this.rippleEnabledLocked = b.rippleEnabledLocked;
        this.bitmap = b.bitmap;
        this.showBottomBar = b.showBottomBar;
        this.hasImage = b.hasImage;
        this.hasButtons = b.hasButtons;
        this.hasLayout = b.hasLayout;
        this.showIcon = b.showIcon;
        this.footerFlag = b.footerFlag;
        this.scaleType = b.scaleType;
        this.imageRes = b.imageRes;
        this.position = b.position;
        this.contentText = b.contentText;
        this.iconName = b.iconName;
        this.layoutClass = b.layoutClass;
        this.showBackButton = b.showBackButton;
        this.showHeaderIcon = b.showHeaderIcon;
        this.textGravity = b.textGravity;
        this.shadow = b.shadow;
        this.animated = b.animated;
        this.touchOutside = b.touchOutside;
        this.autoDismissSet = b.autoDismissSet;
        this.dismissibleSet = b.dismissibleSet;
        this.headerVisibleSet = b.headerVisibleSet;
        this.paddingLeftSet = b.paddingLeftSet;
        this.richTextOn = b.richTextOn;
        this.wrapContentSet = b.wrapContentSet;
        this.hasImageFlag = b.hasImageFlag;
        this.layoutShown = b.layoutShown;
        this.showIconSet = b.showIconSet;
        this.paddingTypeSet = b.paddingTypeSet;
        this.showBackButtonSet = b.showBackButtonSet;
        this.animatedSet = b.animatedSet;
        this.headerIcon = b.headerIcon;
    }

    /**
     * A fresh Builder yields -1 here, not 0.
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * Builder default is -1.
     */
    public int getMarginTop() {
        return marginTop;
    }

    public boolean isTouchOutside() {
        return touchOutside;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isVisibleOnLoad() {
        return visibleOnLoad;
    }

    public boolean isRichText() {
        return richText;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isShadow() {
        return shadow;
    }

    /**
     * Returns showClose, which the Builder constructor leaves false.
     */
    public boolean isClosable() {
        return showClose;
    }

    public boolean isWrapContent() {
        return wrapContent;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    /**
     * True for a fresh Builder, unlike most flags.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public boolean isDimBackground() {
        return dimBackground;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public boolean isBlurBackground() {
        return blurBackground;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isRoundCorners() {
        return roundCorners;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isAnimatedOpen() {
        return animatedOpen;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isHasProgress() {
        return hasProgress;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isShowIcon() {
        return showIcon;
    }

    /**
     * Returns footerFlag, which is false by default.
     */
    public boolean isSwipeable() {
        return footerFlag;
    }

    public boolean isHideOnTouch() {
        return hideOnTouch;
    }

    public boolean isFixedHeight() {
        return fixedHeight;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public String getContentText() {
        return contentText;
    }

    public boolean isLinkEnabled() {
        return linkEnabled;
    }

    public String getBottomText() {
        return bottomText;
    }

    public boolean isShowBottomBar() {
        return showBottomBar;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isHasButtons() {
        return hasButtons;
    }

    /**
     * Set only by setIconLayout; null otherwise.
     */
    public String getIconName() {
        return iconName;
    }

    public boolean isHasLayout() {
        return hasLayout;
    }

    /**
     * Set only by setIconLayout; null otherwise.
     */
    public Class getLayoutClass() {
        return layoutClass;
    }

    public boolean isBottomBarVisible() {
        return bottomBarVisible;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public boolean isShowTitleIcon() {
        return showTitleIcon;
    }

    public String getHeaderType() {
        return headerType;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    public Class getHeaderClass() {
        return headerClass;
    }

    public boolean isFocusable() {
        return focusable;
    }

    /**
     * Builder sets 0 explicitly.
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * False by default, and setIconLayout forces it to false even if it was true before.
     */
    public boolean isShowBackButton() {
        return showBackButton;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * setIconLayout turns this on; otherwise it is false.
     */
    public boolean isShowHeaderIcon() {
        return showHeaderIcon;
    }

    public String getFooterText() {
        return footerText;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public boolean isBottomVisible() {
        return bottomVisible;
    }

    public Class getBottomClass() {
        return bottomClass;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Holds an ImageView.ScaleType ordinal, CENTER_CROP by default.
     * ImageView.ScaleType.values()[getScaleType()] turns it back into the enum constant.
     */
    public int getScaleType() {
        return scaleType;
    }

    public boolean isAnimatedClose() {
        return animatedClose;
    }

    /**
     * Builder default is 4.
     */
    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * True for a fresh Builder.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFocusOnShow() {
        return focusOnShow;
    }

    public String getFooterTitle() {
        return footerTitle;
    }

    public Class getFooterClass() {
        return footerClass;
    }

    /**
     * Builder default is -1.
     */
    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Null unless the builder held a Bitmap; this returns the same object.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * By default this holds push.PaddingType.HAS_PADDING.ordinal(), so compare it with PaddingType
     * ordinals.
     */
    public int getImageRes() {
        return imageRes;
    }

    public Class getContentClass() {
        return contentClass;
    }

    /**
     * Builder default is 2.
     */
    public int getMarginStart() {
        return marginStart;
    }

    /**
     * By default this holds push.ImageSizeType.FIXED.ordinal().
     */
    public int getPosition() {
        return position;
    }

    public boolean isAutoDismissSet() {
        return autoDismissSet;
    }

    public boolean isDismissibleSet() {
        return dismissibleSet;
    }

    public boolean isHeaderVisibleSet() {
        return headerVisibleSet;
    }

    public boolean isPaddingLeftSet() {
        return paddingLeftSet;
    }

    public boolean isRichTextOn() {
        return richTextOn;
    }

    public boolean isWrapContentSet() {
        return wrapContentSet;
    }

    public boolean isHasImageFlag() {
        return hasImageFlag;
    }

    public boolean isLayoutShown() {
        return layoutShown;
    }

    public boolean isShowIconSet() {
        return showIconSet;
    }

    /**
     * Returns paddingTypeSet, which is false by default.
     */
    public boolean hasPaddingType() {
        return paddingTypeSet;
    }

    public boolean isShowBackButtonSet() {
        return showBackButtonSet;
    }

    public boolean isAnimatedSet() {
        return animatedSet;
    }

    /**
     * 0 by default.
     */
    public int getHeaderIcon() {
        return headerIcon;
    }

    /**
     * Mutable holder with the same fields as PopupSettings. build may be called more than once,
     * and each call makes a separate snapshot.
     */
    public static class Builder{

        private boolean cancelable,dimBackground,statusBarHidden,keepScreenOn,showTitle,fullScreen,autoDismiss,
                hideOnTouch,visibleOnLoad,dismissible,headerVisible,footerVisible,focusable,animatedClose,hasProgress,
                focusOnShow,linkEnabled,fixedHeight,richText,bottomVisible,bottomBarVisible,autoClose,
                showClose,showTitleIcon,showDivider,blurBackground,scrollable,roundCorners,animatedOpen,wrapContent,
                fullWidth,rippleEnabled,rippleEnabledLocked,showBottomBar,hasImage,hasButtons,hasLayout,
                showIcon,footerFlag,showBackButton,showHeaderIcon,shadow,touchOutside,animated,
                autoDismissSet,dismissibleSet,headerVisibleSet,paddingLeftSet,richTextOn,wrapContentSet,
                hasImageFlag,layoutShown,showIconSet,paddingTypeSet,showBackButtonSet,animatedSet;

        private int  gravity,paddingLeft,paddingTop,marginTop,marginStart,
                paddingBottom, scaleType,imageRes,position,textGravity,headerIcon;

        private String title,subtitle,contentText,messageText,titleText,bottomText,headerType,
                bottomTitle, footerTitle,footerText,imageUrl,iconName;

        private Class contentClass,headerClass,bottomClass,footerClass,layoutClass;

        private Bitmap bitmap;

        /**
         * Sets the starting values; any field not assigned here starts as false, 0 or null. The
         * assignments of false and null match those Java defaults.
         */
        public Builder() {
            cancelable = true;
            dimBackground = false;
            statusBarHidden=true;
            keepScreenOn=true;
            showTitle=true;
            fullScreen=true;
            autoDismiss=true;
            hideOnTouch=false;
            visibleOnLoad=true;
            dismissible=false;
            // gravity, paddingLeft and marginTop start at -1 rather than 0.
            gravity=-1;
            paddingLeft=-1;
            paddingTop=0;
            marginTop=-1;
            marginStart=2;
            paddingBottom=4;
            wrapContent=false;
            rippleEnabled=false;
            showBottomBar=false;
            hasButtons=true;
            showIcon=true;
            // Stores ScaleType.CENTER_CROP as its ordinal, which depends on the platform enum's
            // declaration order.
            scaleType= ImageView.ScaleType.CENTER_CROP.ordinal();
            // These ordinals depend on enum declaration order, so reordering PaddingType or
            // ImageSizeType changes what the stored numbers refer to.
            imageRes= push.PaddingType.HAS_PADDING.ordinal();
            position= push.ImageSizeType.FIXED.ordinal();
            showBackButton=false;
            shadow=false;
            touchOutside=false;
            animated=false;
            bitmap=null;
        }

        /**
         * Each call creates a new PopupSettings from the builder's current values.
         */
        public PopupSettings build()
        {
            return new PopupSettings(this);
        }

        /**
         * Sets the icon name and layout class, turns showBackButton off and showHeaderIcon on, and
         * returns this for chaining. hasLayout and showIconSet are left as they were.
         */
        public Builder setIconLayout(String iconName , Class layoutClass) {
            this.iconName = iconName;
            this.layoutClass = layoutClass;
            this.showBackButton=false;
            this.showHeaderIcon=true;
            return this;
        }

    }

}
