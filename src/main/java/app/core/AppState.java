package app.core;

/**
 * Settings and user values held for the running app, filled from ConfigStore at launch.
 */
public class AppState {
    public static String userId;
    public static String userPassword;
    public static String custId;
    public static boolean autoLoginEnabled;
    public static boolean pushEnabled;
    public static boolean disturbEnabled;
    public static String disturbStartTime;
    public static String disturbEndTime;
    public static boolean disturbLoopEnabled;
    public static boolean breastfeedingEnabled;
    public static String breastfeedingHour;
    public static String breastfeedingMinute;
    public static String currentAppVersion;
    public static String latestAppVersion;

    /** Copies the stored values, as StartActivity does at launch. */
    public static void load(ConfigStore store) {
        userId = store.getText("uUSER_ID");
        userPassword = store.getText("uUSER_PASS");
        custId = store.getText("uCUST_ID");
        autoLoginEnabled = store.getFlag("uAUTO_LOGIN_FLAG");
        pushEnabled = store.getFlag("uPUSH_FLAG");
        disturbEnabled = store.getFlag("uDISTURB_FLAG");
        disturbStartTime = store.getText("uDISTURB_START_TIME");
        disturbEndTime = store.getText("uDISTURB_END_TIME");
        disturbLoopEnabled = store.getFlag("uDISTURB_LOOP");
        breastfeedingEnabled = store.getFlag("uBREASTFEEDING_FLAG");
        breastfeedingHour = store.getText("uBREASTFEEDING_HOUR_TIME");
        breastfeedingMinute = store.getText("uBREASTFEEDING_MINUTE_TIME");
    }
}
