/*
 * Robolectric tests that run AceTracker end to end and check what the AnalyticsCollector receives.
 * setUp starts a fresh collector and clears Tracker's static key and query fields. start() then
 * clears the private singleton by reflection, interrupts the old sender thread and inits a new
 * tracker. Each test acts through the tracker or the HybridAppBridge, then reads the decoded hits
 * with awaitHits, which waits for an exact count. tearDown interrupts the live sender and stops
 * the collector, so no thread or port carries over into the next test.
 */
package ace.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import R.Tracker;
import config.AceConfiguration;
import hybrid.HybridAppBridge;
import server.AnalyticsCollector;

/**
 * Drives the real tracker against the stand-in collector on the manifest's port. AceTracker is a
 * process-wide singleton: each test starts its own (with the Builder call MainApplication makes)
 * on a plain Application, so no test depends on another's tracker, prefs or order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AceTrackerTest {
  /**
   * Every hit built from config() must echo this id back as siteId, and bridge.appid() must return
   * it too.
   */
  private static final String APP_ID = "test-app";

  /**
   * An empty activity: its class name becomes the page name of the automatic page view, as pkg +
   * "/ace/tracking/AceTrackerTest$PageActivity".
   */
  public static class PageActivity extends Activity {}

  /**
   * Listed by its simple class name in the ignore-list test, so page views of this activity must
   * never be sent.
   */
  public static class IgnoredActivity extends Activity {}

  private Application app;
  private String pkg;
  private AnalyticsCollector collector;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    pkg = app.getPackageName();
    // A new collector per test, so hits() and cookies() start empty and list indexes count from
    // this test's first request.
    collector = new AnalyticsCollector(18081);
    collector.start();
    // These Tracker fields are static and outlive a tracker. Resetting them makes the appKey
    // assertions see only this test's referrer or deep link.
    Tracker.appKey = null;
    Tracker.pendingQuery = null;
    Tracker.queryString = null;
  }

  @After
  public void tearDown() throws Exception {
    // instance and sender are private, hence reflection. Interrupting the sender stops its thread
    // instead of leaving it running after this test.
    Field instance = AceTracker.class.getDeclaredField("instance");
    instance.setAccessible(true);
    Object tracker = instance.get(null);
    if (tracker != null) {
      Field sender = AceTracker.class.getDeclaredField("sender");
      sender.setAccessible(true);
      ((Thread) sender.get(tracker)).interrupt();
    }
    collector.stop();
  }

  /**
   * Clears the singleton before init, so that getInstance returns the tracker built from this
   * builder and not one left over from an earlier test.
   */
  private AceTracker start(AceConfiguration.Builder builder) throws Exception {
    Field instance = AceTracker.class.getDeclaredField("instance");
    instance.setAccessible(true);
    Object old = instance.get(null);
    if (old != null) {
      Field sender = AceTracker.class.getDeclaredField("sender");
      sender.setAccessible(true);
      ((Thread) sender.get(old)).interrupt();
      instance.set(null, null);
    }
    AceTracker.init(builder.build());
    return AceTracker.getInstance();
  }

  /**
   * The smallest configuration: only the app id. Tests add options on top of it, such as
   * setIgnoreList.
   */
  private AceConfiguration.Builder config() {
    return new AceConfiguration.Builder(app).setAppId(APP_ID);
  }

  /**
   * Polls every 20 ms for up to 10 s, then asserts the exact count, so extra hits fail the test as
   * well as missing ones. The hits come back in arrival order; for example, awaitHits(2).get(1) is
   * the second request received.
   */
  private List<Map<String, String>> awaitHits(int count) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (collector.hits().size() < count && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
    }
    List<Map<String, String>> hits = collector.hits();
    assertEquals("hits " + hits, count, hits.size());
    return hits;
  }

  @Test
  public void initHoldsFirstRunHitsForSixtySecondsThenSendsPageViewsOfStartedActivities() throws Exception {
    AceTracker tracker = start(config());
    Activity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
    // 300 ms with no hit shows the first-run page view is being held, not merely slow.
    Thread.sleep(300);
    assertEquals(0, collector.hits().size());

    // Advancing the main looper's virtual clock by 60 s fires the delayed release without any real
    // wait.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    Map<String, String> first = awaitHits(1).get(0);
    assertEquals(APP_ID, first.get("siteId"));
    assertEquals("SITE", first.get("category"));
    assertEquals("PV", first.get("action"));
    assertEquals(pkg + "/ace/tracking/AceTrackerTest$PageActivity", first.get("pageName"));
    // First visit: mode 1, "bookmark", the device fingerprint as title, source Direct.
    assertEquals("1", first.get("mode"));
    assertEquals("bookmark", first.get("label"));
    assertTrue(first.get("pageTitle"), first.get("pageTitle").startsWith("FP:"));
    assertEquals("Direct", first.get("sourceType"));
    assertEquals("1", first.get("sizeFlag"));

    // A later page of the visit: mode 0, the previous page as label, the package as source.
    tracker.trackPage(activity, "settings");
    Map<String, String> later = awaitHits(2).get(1);
    assertEquals(pkg + "/settings", later.get("pageName"));
    assertEquals("0", later.get("mode"));
    assertEquals(first.get("pageName"), later.get("label"));
    assertEquals(pkg, later.get("sourceType"));
    assertNull(later.get("pageTitle"));
  }

  @Test
  public void clickErrorInfoAndListHitsAreSentInOrder() throws Exception {
    AceTracker tracker = start(config());
    // A referrer intent with no extras still releases the first-run hold, so the hits below go out
    // at once instead of waiting 60 s.
    tracker.handleReferrer(app, new Intent());
    // 200 characters is over the limit, so the label is cut to 124 characters plus "..." for 127
    // in all.
    char[] longLabel = new char[200];
    Arrays.fill(longLabel, 'x');
    tracker.trackAction(app, "USER_PUSH_SETTING : true");
    tracker.trackAction(app, new String(longLabel));
    tracker.sendError(app, "load", new IllegalStateException("boom"));
    tracker.sendLog(app, "hello");
    // The null entry sends nothing. Two clicks, one error, one info and two list hits make the six
    // awaited.
    tracker.trackEvents(app, Arrays.asList("menu", null, "tab"));

    List<Map<String, String>> hits = awaitHits(6);
    assertEquals("EVENT", hits.get(0).get("category"));
    assertEquals("CLICK", hits.get(0).get("action"));
    assertEquals("USER_PUSH_SETTING : true", hits.get(0).get("label"));
    // Long click labels keep 124 characters plus "...".
    assertEquals(new String(longLabel, 0, 124) + "...", hits.get(1).get("label"));
    assertEquals("SDKERR", hits.get(2).get("action"));
    assertEquals("APP", hits.get(2).get("category"));
    assertEquals("/AceTM_Error:load", hits.get(2).get("pageName"));
    assertTrue(hits.get(2).get("label"), hits.get(2).get("label").endsWith(":boom"));
    assertEquals("/AceTM_Info", hits.get(3).get("pageName"));
    assertEquals("hello", hits.get(3).get("label"));
    assertEquals("LIST", hits.get(4).get("action"));
    assertEquals("menu", hits.get(4).get("label"));
    assertEquals("tab", hits.get(5).get("label"));
  }

  @Test
  public void webPageMessagesBridgeAndWebViewLog() throws Exception {
    AceTracker tracker = start(config());
    tracker.handleReferrer(app, new Intent());
    HybridAppBridge bridge = new HybridAppBridge(app);
    assertTrue(bridge.isHybridApp());
    assertEquals(APP_ID, bridge.appid());
    String log = bridge.getLog("web/cart");
    // getLog returns the query without a leading "?" and with the page name URL-encoded, so
    // "web/cart" becomes "web%2Fcart".
    assertFalse(log, log.contains("?"));
    assertTrue(log, log.contains("pageName=web%2Fcart"));
    assertTrue(log, log.contains("siteId=" + APP_ID));

    // The bridge decodes the encoded page name back to "web/home". The null call that follows
    // sends nothing, so only two hits arrive in all.
    bridge.sendNativeLog("siteId=w1&pageName=web%2Fhome");
    bridge.sendNativeLog(null);
    // A leading "?" is tolerated here, and w2 replaces the configured site id for this hit only.
    tracker.onWebMessage("?siteId=w2");
    List<Map<String, String>> hits = awaitHits(2);
    assertEquals("web/home", hits.get(0).get("pageName"));
    assertEquals("w2", hits.get(1).get("siteId"));

    WebView webView = new WebView(Robolectric.buildActivity(PageActivity.class).get());
    // Only the URL path counts toward the page name: pkg joined with "/shop/list.html", then
    // URL-encoded.
    webView.loadUrl("http://127.0.0.1/shop/list.html");
    tracker.sendWebViewLog(webView);
    String js = shadowOf(webView).getLastEvaluatedJavascript();
    // The log is not sent from Java. It is handed to the page's _AceTM.applog inside a setTimeout
    // through evaluateJavascript.
    assertTrue(js, js.startsWith("setTimeout(function(){_AceTM.applog('"));
    assertTrue(js, js.contains("pageName=" + pkg + "%2Fshop%2Flist.html"));
  }

  @Test
  public void referrerReleasesFirstRunHoldAndItsValuesLandInTheHeldHit() throws Exception {
    AceTracker tracker = start(config());
    // This click arrives before any referrer, so it is held along with the first-run hits.
    tracker.trackAction(app, "before-referrer");
    Thread.sleep(300);
    assertEquals(0, collector.hits().size());

    // The referrer is URL-encoded once, as it arrives in the intent extra. Its as value becomes
    // mediaType, tk becomes Tracker.appKey, and gsck becomes the GsCK_UAC cookie.
    String referrer = URLEncoder.encode("as=campaign7&tk=key9&gsck=ck42", "UTF-8");
    tracker.handleReferrer(app, new Intent().putExtra("referrer", referrer));
    Map<String, String> hit = awaitHits(1).get(0);
    assertEquals("before-referrer", hit.get("label"));
    assertEquals("campaign7", hit.get("mediaType"));
    assertEquals("GsCK_UAC=ck42", collector.cookies().get(0));
    assertEquals("key9", Tracker.appKey);
  }

  @Test
  public void pushQueryMarksSourceAndLabelAndDeepLinkSetsKeyCookieAndQuery() throws Exception {
    AceTracker tracker = start(config());
    tracker.handleReferrer(app, new Intent());
    tracker.trackPage(app, "home");
    awaitHits(1);

    // A valid acp_push value forces a page view marked like a first visit ("bookmark", "Direct"),
    // with the raw query prefixed by "?" as extraParams.
    tracker.handleIntent(app, new Intent().putExtra("acp_push", "cmp=spring&id=7"));
    Map<String, String> push = awaitHits(2).get(1);
    assertEquals("PV", push.get("action"));
    assertEquals("bookmark", push.get("label"));
    assertEquals("Direct", push.get("sourceType"));
    assertEquals("?cmp=spring&id=7", push.get("extraParams"));

    // A push value that fails the pattern is dropped and forces no page view.
    tracker.handleIntent(app, new Intent().putExtra("acp_push", "<script>"));
    // The deep link's tk and gsck are taken out as key and cookie, and only utm=mail is left in
    // extraParams. The rejected push sent nothing, so this is the third hit and its cookie sits at
    // index 2.
    tracker.handleIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("maeili://open?tk=t1&gsck=c1&utm=mail")));
    Map<String, String> deepLink = awaitHits(3).get(2);
    assertEquals("?utm=mail", deepLink.get("extraParams"));
    assertEquals(pkg, deepLink.get("sourceType"));
    assertNotEquals("bookmark", deepLink.get("label"));
    assertEquals("GsCK_UAC=c1", collector.cookies().get(2));
    assertEquals("t1", Tracker.appKey);
  }

  @Test
  public void ignoreListSkipsPageViewsOfListedActivities() throws Exception {
    // Entries are simple class names, not full ones, so "IgnoredActivity" matches the nested test
    // class.
    HashSet ignored = new HashSet();
    ignored.add("IgnoredActivity");
    AceTracker tracker = start(config().setIgnoreList(ignored));
    tracker.handleReferrer(app, new Intent());
    Activity hidden = Robolectric.buildActivity(IgnoredActivity.class).setup().get();
    // Both the automatic page view and this explicit trackPage on the ignored activity must be
    // skipped.
    tracker.trackPage(hidden, "hidden");
    Robolectric.buildActivity(PageActivity.class).setup();

    Map<String, String> hit = awaitHits(1).get(0);
    assertTrue(hit.get("pageName"), hit.get("pageName").endsWith("PageActivity"));
    // The wait gives a late hit from the ignored activity time to show up before the count is
    // checked.
    Thread.sleep(200);
    assertEquals(1, collector.hits().size());
  }

  @Test
  public void userInfoIsStoredEncryptedAndSentWithPageViews() throws Exception {
    AceTracker tracker = start(config());
    EncryptedPrefs prefs = EncryptedPrefs.getInstance(app);
    // Values go through EncryptedPrefs. A stored Gd of 6 is expected to come back in the hit as
    // gender "F".
    prefs.edit().putInt("_AceTM.Gd", 6).putInt("_AceTM.Age", 31).commit();
    // Reads the backing prefs file directly, to show the stored form of the age is not the plain
    // text "31".
    String raw = app.getSharedPreferences("_AceTM.enc", 0).getString("_AceTM.Age", null);
    assertNotEquals("31", raw);

    tracker.handleReferrer(app, new Intent());
    tracker.trackPage(app, "profile");
    Map<String, String> hit = awaitHits(1).get(0);
    assertEquals("F", hit.get("gender"));
    assertEquals("31", hit.get("age"));

    // A key of the wrong length is refused without a crash: values then read as defaults.
    prefs.setEncryptionKey(app, "short");
    // After the key change the stored age no longer decrypts, so getInt falls back to the default
    // 0.
    assertEquals(0, prefs.getInt("_AceTM.Age", 0));
  }
}
