package context;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextNotifierTest {
  @Test
  public void registerAttachAndClear() {
    Context app = RuntimeEnvironment.getApplication();
    ContextNotifier notifier = new ContextNotifier();
    List<String> seen = new ArrayList<>();
    notifier.register(c -> seen.add("early"));
    assertEquals(0, seen.size());

    notifier.attachContext(app);
    assertEquals(List.of("early"), seen);
    // Registered while a context is attached: told at once, and again on the next attach.
    notifier.register(c -> seen.add("late " + (c == app)));
    assertEquals(List.of("early", "late true"), seen);
    notifier.attachContext(app);
    assertEquals(List.of("early", "late true", "early", "late true"), seen);

    notifier.clearContext();
    notifier.register(c -> seen.add("after clear"));
    assertEquals(4, seen.size());
  }
}
