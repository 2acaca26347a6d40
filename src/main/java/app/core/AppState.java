package app.core;

/**
 * Settings and user values held for the running app, filled from ConfigStore at launch.
 * The field names do not match the stored keys; StartActivity and SettingActivity map them as
 * userId=uUSER_ID, userName=uUSER_PASS, userPhone=uCUST_ID, pushEnabled=uAUTO_LOGIN_FLAG,
 * soundEnabled=uPUSH_FLAG, disturbEnabled=uDISTURB_FLAG, alarmHour=uDISTURB_START_TIME,
 * alarmMinute=uDISTURB_END_TIME, disturbLoopEnabled=uDISTURB_LOOP,
 * autoLoginEnabled=uBREASTFEEDING_FLAG, disturbStartTime=uBREASTFEEDING_HOUR_TIME and
 * disturbEndTime=uBREASTFEEDING_MINUTE_TIME.
 */
public class AppState {
    public static String userId;
    public static String userName;
    public static String userPhone;
    public static boolean pushEnabled;
    public static boolean soundEnabled;
    public static boolean disturbEnabled;
    public static String alarmHour;
    public static String alarmMinute;
    public static boolean disturbLoopEnabled;
    public static boolean autoLoginEnabled;
    public static String disturbStartTime;
    public static String disturbEndTime;
    public static String currentAppVersion;
    public static String latestAppVersion;

    /** Copies the stored values, as StartActivity does at launch. */
    public static void load(ConfigStore store) {
        userId = store.getText("uUSER_ID");
        userName = store.getText("uUSER_PASS");
        userPhone = store.getText("uCUST_ID");
        pushEnabled = store.getFlag("uAUTO_LOGIN_FLAG");
        soundEnabled = store.getFlag("uPUSH_FLAG");
        disturbEnabled = store.getFlag("uDISTURB_FLAG");
        alarmHour = store.getText("uDISTURB_START_TIME");
        alarmMinute = store.getText("uDISTURB_END_TIME");
        disturbLoopEnabled = store.getFlag("uDISTURB_LOOP");
        autoLoginEnabled = store.getFlag("uBREASTFEEDING_FLAG");
        disturbStartTime = store.getText("uBREASTFEEDING_HOUR_TIME");
        disturbEndTime = store.getText("uBREASTFEEDING_MINUTE_TIME");
    }
}
