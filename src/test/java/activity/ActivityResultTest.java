/*
 * Robolectric tests for three small types. They check that ActivityResult survives a Parcel round
 * trip and prints readable result codes, that RequestConfig has the expected defaults and builder
 * overrides, and that ResultCallback2.handle passes its result to process.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import content.ContentTypes;
import content.Defaults;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
  /**
   * Writes the result, appends a sentinel int, rewinds, and reads the result back. Reading 99 next
   * proves the reader consumed exactly what the writer wrote, with or without data.
   */
  private static ActivityResult roundTrip(ActivityResult result) {
    Parcel parcel = Parcel.obtain();
    result.writeToParcel(parcel, 0);
    parcel.writeInt(99); // what follows must still be readable
    parcel.setDataPosition(0);
    ActivityResult read = ActivityResult.CREATOR.createFromParcel(parcel);
    assertEquals(99, parcel.readInt());
    parcel.recycle();
    return read;
  }

  @Test
  public void parcelRoundTripAndToString() {
    ActivityResult withData = roundTrip(new ActivityResult(Activity.RESULT_OK, new Intent("pick").putExtra("id", 7)));
    assertEquals(Activity.RESULT_OK, withData.getResultCode());
    assertEquals("pick", withData.getData().getAction());
    assertEquals(7, withData.getData().getIntExtra("id", 0));
    // A null Intent must come back as null, not as an empty Intent.
    ActivityResult without = roundTrip(new ActivityResult(5, null));
    assertEquals(5, without.getResultCode());
    assertNull(without.getData());

    // RESULT_CANCELED and RESULT_OK print by name, while any other code, such as 5, prints as its
    // number.
    assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}", new ActivityResult(Activity.RESULT_CANCELED, null).toString());
    assertEquals("ActivityResult{resultCode=5, data=null}", without.toString());
    assertEquals("ActivityResult{resultCode=RESULT_OK, data=null}", new ActivityResult(Activity.RESULT_OK, null).toString());
  }

  @Test
  public void requestConfigDefaultsAndBuilder() {
    // With no builder, the default media type and cache policy are their shared singleton
    // instances and the timeout is 0.
    RequestConfig defaults = new RequestConfig();
    assertSame(ContentTypes.DefaultMediaType.INSTANCE, defaults.getMediaType());
    assertSame(ContentTypes.CachePolicy.CachePolicyDefault.INSTANCE, defaults.getCachePolicy());
    assertEquals(0, defaults.getTimeout());

    // Any anonymous MediaType will do: the builder must keep that exact instance and still fill
    // the cache policy with its default.
    ContentTypes.MediaType images = new ContentTypes.MediaType() {};
    RequestConfig built = new RequestConfig.RequestConfigBuilder().setMediaType(images).build();
    assertSame(images, built.getMediaType());
    assertSame(ContentTypes.CachePolicy.CachePolicyDefault.INSTANCE, built.getCachePolicy());
    assertEquals(false, built.isEnabled());
    // The shared Defaults instance sets the retry count to 3.
    assertEquals(3, Defaults.instance.getDefaultRetryCount());
  }

  @Test
  public void resultCallbackHandlePassesTheResultOn() {
    final List<Object> seen = new ArrayList<>();
    // handle passes its argument to process with null options; release is not needed for this
    // check.
    new ResultCallback2() {
      @Override
      public void process(Object outObject, ActivityOptionsCompat options) {
        seen.add(outObject);
        seen.add(options);
      }

      @Override
      public void release() {}
    }.handle("result");
    assertEquals(2, seen.size());
    assertEquals("result", seen.get(0));
    assertNull(seen.get(1));
  }
}
