/*
 * Turns analytics page views, clicks, list events and SDK messages into URL query strings. Static
 * fields hold state shared across builders: visit number, referrer, previous and current page, the
 * pending bookmark flag and pending queries. init() sets this state up, each BaseBuilder
 * constructor copies it, and TrackerBuilder.send() and BaseBuilder.build() change it. build()
 * wraps the builder in a Tracker, and toQueryString() reads the builder's annotated fields back by
 * reflection.
 */
package R;

import ace.tracking.EncryptedPrefs;
import ace.tracking.Logger;
import ace.tracking.SessionConfig;
import ace.tracking.AceTracker;
import ace.tracking.TrackerUtils;
import params.QueryParam;
import user.UserInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;

public class Tracker
{
  /**
   * Zero until the first send(); each later send() copies the previous sessionStartTime into it.
   */
  private static long firstVisitTime;
  /**
   * Holds the time of the last send() plus the session timeout, and is also saved through
   * TrackerUtils.saveExecTime.
   */
  private static long sessionStartTime;
  /**
   * Copied into each new builder's mode; init() sets it to 1 and build() resets it to 0.
   */
  private static int visitNumber;
  private static String referrerSource;
  private static String previousPage;
  private static String currentPage;
  /**
   * Cleared by the first send() after init, which then attaches the fingerprint and uses
   * "bookmark" as the previous page.
   */
  private static boolean pendingBookmark;
  /**
   * Appended to the extra parameters of the next BaseBuilder constructed, then cleared by that
   * constructor.
   */
  public static String queryString;
  /**
   * While this is non-empty, setPageLabel stores "bookmark" instead of its argument;
   * applyDirectSource consumes it and sets it back to null.
   */
  public static String pendingQuery;
  public static String appKey;
  private BaseBuilder builder;

  protected Tracker(BaseBuilder builder)
  {
    this.builder = builder;
  }

  /**
   * Resets the visit state, so it must run before the first send() for that send to be treated as
   * a bookmark entry.
   */
  public static void init(Context context)
  {
    visitNumber = 1;
    referrerSource = "Direct";
    TrackerUtils.incrementAvc(context);

    // The first page sent after init is reported as a bookmark entry.
    pendingBookmark = true;
  }

  public static void start(Context context)
  {
    // Nothing to do on start.
  }

  /**
   * Strips the package prefix and turns dots into slashes; for example, class
   * com.example.app.ui.Main in package com.example.app gives "ui/Main".
   */
  private static String getContextName(Context context)
  {
    try
    {
      String className = context.getClass().getName();
      String pack = context.getPackageName();
      className = className.replace(pack + ".", "");
      return className.replaceAll("\\.", "/");
    }
    catch (Exception e)
    {
      Logger.error(context, "###Can not get 'Context Name'! reason:" + e.getLocalizedMessage() + "###", e);
    }

    // Returned only when reading the class or package name throws.
    return "";
  }

  /**
   * Strings longer than 128 characters keep their first 124 characters plus "...", for example 200
   * characters become 127. Null and shorter strings pass through unchanged.
   */
  private static String truncateParam(String str)
  {
    if (str != null)
    {
      int maxLength = 128;
      if (str.length() > maxLength)
      {
        int truncateLength = 124;
        str = str.substring(0, truncateLength) + "...";
        Logger.info("The number of " + str + " is too long, so it reduced to " + maxLength + " characters.");
      }
    }

    return str;
  }

  public String toQueryString()
  {
    Uri.Builder uriBuilder = Uri.parse("").buildUpon();
    try
    {
      Class clazz = this.builder.getClass();
      int loopCount = 0;
      // Walks the builder's class hierarchy and collects every annotated field.
      do {
        ++loopCount;
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
          // Needed because every annotated field is private to its builder class.
          field.setAccessible(true);
          QueryParam param = field.getAnnotation(QueryParam.class);
          if (param != null) {
            try {
              Object value = field.get(this.builder);
              // Primitive fields are boxed and so never null, which means an unset int is still
              // sent as 0; only null objects such as pageId are left out.
              if (value != null) {
                String key;
                // An empty annotation name falls back to the Java field name as the key.
                if (param.name().equals(""))
                  key = field.getName();
                else {
                  key = param.name();
                }
                uriBuilder.appendQueryParameter(key, value.toString());
              }
            }
            catch (IllegalAccessException e)
            {
              e.printStackTrace();
            }
          }
        }

        // Stops the walk with an exception after 11 class levels; the exception is caught below.
        if (loopCount > 10) {
          throw new Exception("An infinite loop occurs in AceParameter.toQueryString()");
        }

        clazz = clazz.getSuperclass();
      }while (clazz != null);
    }
    catch (Exception e) {
      // Any pairs added before the failure are still returned.
      Logger.error(this.builder.context, "###Can not make AceParameter 'toQueryString'! reason:" + e.getLocalizedMessage() + "###", e);
    }

    return uriBuilder.toString();
  }

  public static class TrackerBuilder extends Tracker.BaseBuilder
  {
    /**
     * Used as the initial userType of each new TrackerBuilder; applyUserInfo later replaces it
     * with the stored value.
     */
    public static int defaultSiteId;
    @QueryParam private int age;
    @QueryParam private String gender;
    @QueryParam private int userType;
    @QueryParam private int userDefined1;
    @QueryParam private int userDefined2;
    @QueryParam private int userDefined3;
    @QueryParam private int userDefined4;
    @QueryParam private int userDefined5;
    @QueryParam private int randomId;
    @QueryParam private int version;
    @QueryParam private String pageTitle;

    /**
     * Sets randomId from Math.random() times 100,000,000, cast to an int in the range 0 to
     * 99,999,999, and sets version to 2.
     */
    public TrackerBuilder(Context context)
    {
      super(context);
      setRandomId((int)(Math.random() * 100000000.0D)).setUserType(defaultSiteId).setVersion(2);
    }

    /**
     * Returns the APK file's last-modified time in milliseconds, or 1 when the file is missing or
     * the lookup throws.
     */
    private long getApkUpdateTime(PackageManager pm, String packageName) {
      try {
        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
        File file = new File(ai.sourceDir);
        if (file.exists())
          return file.lastModified();
      }
      catch (Exception e)
      {
        Logger.warn(this.context, "###Can not 'apkUpdateTime'! reason:" + e.getLocalizedMessage() + "###", e);
      }
      return 1L;
    }

    /**
     * Upper-cases the first letter after the start or after whitespace; characters that are not
     * letters do not clear the flag, so "1x ab" becomes "1X Ab". Returns "" if an exception
     * occurs.
     */
    private static String capitalize(Context context, String text)
    {
      try {
        if (TextUtils.isEmpty(text)) {
          return text;
        }

        char[] arr = text.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
          if ((capitalizeNext) && (Character.isLetter(c))) {
            phrase = phrase + Character.toUpperCase(c);
            capitalizeNext = false;
          } else {
            if (Character.isWhitespace(c)) {
              capitalizeNext = true;
            }
            phrase = phrase + c;
          }
        }

        return phrase;
      } catch (Exception e) {
        Logger.error(context, "###Can not 'capitalize'! reason:" + e.getLocalizedMessage() + "###", e);
      }return "";
    }

    /**
     * Returns -1 when the package lookup throws, and the exception is dropped without logging.
     */
    private long getFirstInstallTime(PackageManager pm, String packageName)
    {
      try {
        PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
        return pinfo.firstInstallTime; } catch (Exception e) {
      }
      return -1L;
    }

    /**
     * Builds "FP:" followed by model, OS, IP, install time and language joined by dots. The IP's
     * own dots become underscores so they don't clash with the separators, for example
     * FP:MakerX1.Android12.10_0_0_2.1600000000000.EN.
     */
    private String buildFingerprint(Context context)
    {
      String modelName = getDeviceNormalizeName(context);
      String ip = TrackerUtils.getIpAddress(context).replaceAll("\\.", "_");
      String country = TrackerUtils.getLanguageCode(context).toUpperCase();
      String os = getOsName();
      long unixTimestamp = getInstallUnixTimeStamp(context);
      return "FP:" + modelName + "." + os + "." + ip + "." + unixTimestamp + "." + country;
    }

    /**
     * Uses the first-install time, then the APK modification time if that lookup returned -1.
     * Returns 0 only when getting the package manager or name throws.
     */
    private long getInstallUnixTimeStamp(Context context) {
      long unixTimestamp = 0L;
      try {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = context.getPackageName();

        unixTimestamp = getFirstInstallTime(pm, packageName);
        if (unixTimestamp < 0L) {
          unixTimestamp = getApkUpdateTime(pm, packageName);
        }
      }
      catch (Exception e) {
        Logger.error(context, "###Can not 'getInstallUnixTimeStamp'! reason:" + e.getLocalizedMessage() + "###", e);
      }

      return unixTimestamp;
    }

    /**
     * The manufacturer is prefixed only when the model doesn't already start with it; then spaces
     * and "+" are removed. For example, maker "maker" with model "X 1+" gives "MakerX1".
     */
    private static String getDeviceNormalizeName(Context context)
    {
      try {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive, so a lower-case manufacturer in front of an upper-case
        // model still gets prefixed.
        if (model.startsWith(manufacturer)) {
          model = capitalize(context, model).replace(" ", "");
        } else {
          model = (capitalize(context, manufacturer) + model).replace(" ", "");
        }

        return model.replace("+", "");
      }
      catch (Exception e) {
        Logger.error(context, "###Can not 'getDeviceNormalizeName'! reason:" + e.getLocalizedMessage() + "###", e);
      }return "";
    }

    /**
     * Must run before the page fields are set in send(), because send() copies both static times
     * into the builder afterwards.
     */
    private void updateSessionTime()
    {
      if (Tracker.firstVisitTime == 0L) {
        Tracker.firstVisitTime = TrackerUtils.loadExecTime(this.context);
      }
      else {
        Tracker.firstVisitTime = Tracker.sessionStartTime;
      }

      long timeout = SessionConfig.getSessionTimeout(this.context);
      Tracker.sessionStartTime = System.currentTimeMillis() + timeout;
      TrackerUtils.saveExecTime(this.context, Tracker.sessionStartTime);
    }

    /**
     * Trims the release string and removes its dots, so "12.1" gives "Android121"; a null release
     * or a failure gives plain "Android".
     */
    private String getOsName() {
      try {
        String versionRelease = Build.VERSION.RELEASE;
        if (versionRelease != null) {
          return "Android" + versionRelease.trim().replaceAll("\\.", "");
        }
      }
      catch (Exception e) {
        Logger.error(this.context, "###Can not 'getFingerPrintOsName'! reason:" + e.getLocalizedMessage() + "###", e);
      }
      return "Android";
    }

    /**
     * Reads the stored user values, with 0 for any missing key; stored gender code 5 maps to
     * MAN_CODE, 6 to WOMAN_CODE and anything else to UNKNOWN_CODE.
     */
    private TrackerBuilder applyUserInfo()
    {
      try {
        SharedPreferences pref = EncryptedPrefs.getInstance(this.context);

        int genderInteger = pref.getInt("_AceTM.Gd", 0);
        UserInfo.Gender gender;
        if (genderInteger == 5) {
          gender = UserInfo.Gender.MAN_CODE;
        }
        else if (genderInteger == 6) {
          gender = UserInfo.Gender.WOMAN_CODE;
        }
        else {
          gender = UserInfo.Gender.UNKNOWN_CODE;
        }

        return setUserType(pref.getInt("_AceTM.Mt", 0)).setAge(pref.getInt("_AceTM.Age", 0)).setGender(gender).setUserDefined1(pref.getInt("_AceTM.Ud1", 0)).setUserDefined2(pref.getInt("_AceTM.Ud2", 0)).setUserDefined3(pref.getInt("_AceTM.Ud3", 0)).setUserDefined4(pref.getInt("_AceTM.Ud4", 0)).setUserDefined5(pref.getInt("_AceTM.Ud5", 0));
      } catch (Exception e) {
        Logger.error(this.context, "###Can not setUserInfo reason:" + e.getLocalizedMessage() + "###", e);
        // On failure the builder keeps the values set by its constructor, including the default
        // userType.
        return this;
      }
    }

    public TrackerBuilder setPageTitle(String pageTitle)
    {
      this.pageTitle = pageTitle;
      return this;
    }

    /**
     * Stores "" rather than null for a null gender, so the gender key is still sent.
     */
    public TrackerBuilder setGender(UserInfo.Gender gender) {
      this.gender = (gender != null ? gender.toString() : "");
      return this;
    }

    /**
     * Uses the context's class path, as built by getContextName, as the page name.
     */
    public TrackerBuilder withCurrentPage()
    {
      return send(getContextName(this.context));
    }

    public TrackerBuilder applyFingerprint()
    {
      return setPageTitle(buildFingerprint(this.context));
    }

    public TrackerBuilder setAge(int age) {
      this.age = age;
      return this;
    }

    public TrackerBuilder setUserType(int userType) {
      this.userType = userType;
      return this;
    }

    public TrackerBuilder setUserDefined1(int userDefined1) {
      this.userDefined1 = userDefined1;
      return this;
    }

    public TrackerBuilder setUserDefined2(int userDefined2) {
      this.userDefined2 = userDefined2;
      return this;
    }

    public TrackerBuilder setUserDefined3(int userDefined3) {
      this.userDefined3 = userDefined3;
      return this;
    }

    public TrackerBuilder setUserDefined4(int userDefined4) {
      this.userDefined4 = userDefined4;
      return this;
    }

    public TrackerBuilder setUserDefined5(int userDefined5) {
      this.userDefined5 = userDefined5;
      return this;
    }

    public TrackerBuilder setRandomId(int randomId) {
      this.randomId = randomId;
      return this;
    }

    public TrackerBuilder setVersion(int version) {
      this.version = version;
      return this;
    }

    /**
     * Records one page view. The previous current page becomes the label, and the new current page
     * is the package name, a slash and pageName.
     */
    public TrackerBuilder send(String pageName)
    {
      updateSessionTime();

      Tracker.previousPage = Tracker.currentPage;
      // With a null context, currentPage keeps its old value.
      if (this.context != null)
        Tracker.currentPage = this.context.getPackageName() + "/" + pageName;
      // Consumes the flag set by init(), so only one send() per init gets the fingerprint title
      // and the "bookmark" label.
      if (Tracker.pendingBookmark) {
        Tracker.pendingBookmark = false;
        applyFingerprint();
        Tracker.previousPage = "bookmark";
      }

      // setPageLabel runs before applyDirectSource, so a pending query still forces the label to
      // "bookmark". applyDirectSource then overrides the sourceType set just before it with
      // "Direct".
      return (TrackerBuilder)applyUserInfo().setCategory(Tracker.BaseBuilder.SITE).setAction(Tracker.BaseBuilder.PV).setSourceType(Tracker.referrerSource).setTimestamp(Tracker.firstVisitTime).setDuration(Tracker.sessionStartTime).setPageLabel(Tracker.previousPage).applyDirectSource().setPageName(Tracker.currentPage);
    }
  }

  /**
   * Holds the query fields common to every event kind; the static constants and context carry no
   * annotation, so they are never sent.
   */
  public static class BaseBuilder
  {
    public static String DEFAULT_TYPE = "";
    public static String SITE = "SITE";
    public static String EVENT = "EVENT";
    public static String APP = "APP";
    public static String EMPTY_PAGE = "";
    public static String PV = "PV";
    public static String CLICK = "CLICK";
    public static String SDKERR = "SDKERR";
    public static String LIST = "LIST";
    protected Context context;
    @QueryParam private String siteId;
    @QueryParam private String category;
    @QueryParam private String action;
    @QueryParam private String deviceId;
    @QueryParam private String deviceInfo;
    @QueryParam private String osInfo;
    @QueryParam private String extraParams;
    @QueryParam private int mode;
    @QueryParam private long timestamp;
    @QueryParam private Integer pageId;
    @QueryParam private String pageName;
    @QueryParam private String label;
    @QueryParam private int sizeFlag;
    @QueryParam private String sourceType;
    @QueryParam private long duration;
    @QueryParam private int sessionNumber;
    @QueryParam private long eventValue;
    @QueryParam private int eventCount;
    @QueryParam private String deviceModel;
    @QueryParam private String deviceOsVersion;
    @QueryParam private String networkType;
    @QueryParam private String refererUrl;
    @QueryParam private String userAgent;
    @QueryParam private String screenSize;
    @QueryParam private String locale;
    @QueryParam private String mediaType;
    @QueryParam private String mediaCategory;
    @QueryParam private String mediaAction;

    /**
     * Fills every annotated field from stored values, device data and the shared static state as
     * it is at construction. A builder created before send() therefore starts with the older page
     * and time values.
     */
    public BaseBuilder(Context context)
    {
      this.context = context;

      setSiteId(AceTracker.getInstance().getAppId()).setCategory(DEFAULT_TYPE).setAction(EMPTY_PAGE).setDeviceId(TrackerUtils.loadOrCreateCid(context)).setTimestamp(Tracker.firstVisitTime).setDuration(Tracker.sessionStartTime).setMode(Tracker.visitNumber).setSizeFlag(TrackerUtils.loadAvc(context)).setOsInfo(TrackerUtils.getDeviceId(context)).setDeviceModel(TrackerUtils.getApplicationName(context)).setSessionNumber(0).setEventCount(0).addQuery(Tracker.queryString).setSourceType("").setDeviceOsVersion(TrackerUtils.getAndroidVersion()).setNetworkType(TrackerUtils.getResolution(context)).setRefererUrl(TrackerUtils.getLanguageCode(context)).setPageLabel("").setPageName(Tracker.currentPage).setDeviceInfo(TrackerUtils.loadUid(context)).setPageId(null).setUserAgent(Tracker.TrackerBuilder.getDeviceNormalizeName(context)).setScreenSize(TrackerUtils.getSimOperator(context)).setLocale(TrackerUtils.getAppVersion(context)).setMediaType(TrackerUtils.loadDsc(context)).setMediaCategory(TrackerUtils.getSdkVersion(context)).setMediaAction(SessionConfig.getAppType(context)).setEventValue(TrackerUtils.getFirstBuyTime(context));

      // The pending query is only attached to the first builder created.
      Tracker.queryString = null;
    }

    public BaseBuilder setRefererUrl(String refererUrl) {
      this.refererUrl = refererUrl;
      return this;
    }

    public BaseBuilder setUserAgent(String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    public BaseBuilder setScreenSize(String screenSize) {
      this.screenSize = screenSize;
      return this;
    }

    public BaseBuilder setLocale(String locale) {
      this.locale = locale;
      return this;
    }

    public BaseBuilder setMediaType(String mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    public BaseBuilder setMediaCategory(String mediaCategory) {
      this.mediaCategory = mediaCategory;
      return this;
    }

    public BaseBuilder setMediaAction(String mediaAction) {
      this.mediaAction = mediaAction;
      return this;
    }

    protected BaseBuilder buildEventType()
    {
      return setCategory(EVENT);
    }

    public BaseBuilder setMode(int mode) {
      this.mode = mode;
      return this;
    }

    public BaseBuilder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    /**
     * A null pageId is skipped by toQueryString rather than sent.
     */
    public BaseBuilder setPageId(Integer pageId) {
      this.pageId = pageId;
      return this;
    }

    /**
     * Only the first builder to call this after pendingQuery is set gets the query, because the
     * value is cleared right after it is appended.
     */
    public BaseBuilder applyDirectSource()
    {
      if (!TextUtils.isEmpty(Tracker.pendingQuery)) {
        this.sourceType = "Direct";
        addQuery(Tracker.pendingQuery);
        Tracker.pendingQuery = null;
      }
      return this;
    }

    public BaseBuilder setSizeFlag(int sizeFlag) {
      this.sizeFlag = sizeFlag;
      return this;
    }

    public BaseBuilder setDuration(long duration) {
      this.duration = duration;
      return this;
    }

    public BaseBuilder setSessionNumber(int sessionNumber) {
      this.sessionNumber = sessionNumber;
      return this;
    }

    public BaseBuilder setEventValue(long eventValue) {
      this.eventValue = eventValue;
      return this;
    }

    /**
     * A builder whose mode is 1 resets visitNumber to 0 and the referrer to the package name.
     * Builders constructed after that get mode 0, and later sends use the package name as their
     * source.
     */
    public Tracker build()
    {
      if (this.mode == 1)
      {
        Tracker.visitNumber = 0;

        Tracker.referrerSource = this.context.getPackageName();
      }

      return new Tracker(this);
    }

    public BaseBuilder setEventCount(int eventCount) {
      this.eventCount = eventCount;
      return this;
    }

    /**
     * Unlike list(), the label is truncated to at most 127 characters.
     */
    public BaseBuilder click(String label)
    {
      return buildEventType().setAction(CLICK).setPageLabel(Tracker.truncateParam(label));
    }

    public BaseBuilder list(String label)
    {
      return setCategory(APP).setAction(LIST).setPageLabel(label);
    }

    public BaseBuilder setSiteId(String siteId) {
      this.siteId = siteId;
      return this;
    }

    public BaseBuilder setCategory(String category) {
      this.category = category;
      return this;
    }

    public BaseBuilder setAction(String action) {
      this.action = action;
      return this;
    }

    public BaseBuilder setDeviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    /**
     * Stores the SHA-1 hex produced by TrackerUtils instead of the raw value.
     */
    public BaseBuilder setDeviceInfo(String deviceInfo) {
      this.deviceInfo = TrackerUtils.sha1Hex(this.context, deviceInfo);
      return this;
    }

    public BaseBuilder setOsInfo(String osInfo) {
      this.osInfo = osInfo;
      return this;
    }

    public BaseBuilder setPageName(String pageName) {
      this.pageName = pageName;
      return this;
    }

    /**
     * Removes one leading "?", then starts the extras with "?" or joins them with "&". For
     * example, "?a=1" and then "b=2" give "?a=1&b=2"; null or empty input changes nothing.
     */
    public BaseBuilder addQuery(String query)
    {
      if (!TextUtils.isEmpty(query))
      {
        query = query.replaceFirst("^\\?", "");

        if (TextUtils.isEmpty(this.extraParams)) {
          this.extraParams = ("?" + query);
        } else {
          this.extraParams = (this.extraParams + "&" + query);
        }return this;
      }

      return this;
    }

    /**
     * The pendingQuery check comes first, so the given label is ignored until applyDirectSource
     * clears that query.
     */
    public BaseBuilder setPageLabel(String label)
    {
      if (!TextUtils.isEmpty(Tracker.pendingQuery)) {
        this.label = "bookmark";
        return this;
      }

      this.label = label;
      return this;
    }

    public BaseBuilder setSourceType(String sourceType)
    {
      this.sourceType = sourceType;
      return this;
    }

    public BaseBuilder setDeviceModel(String deviceModel) {
      this.deviceModel = deviceModel;
      return this;
    }

    public BaseBuilder setDeviceOsVersion(String deviceOsVersion) {
      this.deviceOsVersion = deviceOsVersion;
      return this;
    }

    public BaseBuilder setNetworkType(String networkType) {
      this.networkType = networkType;
      return this;
    }
  }
}
