package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
  private final List<String> calls = new ArrayList<>();
  private final List<Exception> results = new ArrayList<>();
  private final EventInternal decorated = event(2);
  private final Executor direct = Runnable::run;
  private final BackendRegistry registry = name -> "cct".equals(name) ? stub(TransportBackend.class, "decorate", args -> decorated) : null;
  private final WorkScheduler scheduler = stub(WorkScheduler.class, "schedule",
      args -> calls.add("schedule " + ((TransportContext) args[0]).getBackendName() + " " + args[1]));
  private final SynchronizationGuard guard = new SynchronizationGuard() {
    @Override
    public <T> T runCriticalSection(CriticalSection<T> section) {
      calls.add("lock");
      T result = section.execute();
      calls.add("unlock");
      return result;
    }
  };

  /** An implementation of the interface whose method of that name runs the body; the others do nothing. */
  private static <T> T stub(Class<T> type, String method, java.util.function.Function<Object[], Object> body) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, m, args) -> m.getName().equals(method) ? body.apply(args) : m.getReturnType() == long.class ? 0L : null));
  }

  private static EventInternal event(int payload) {
    return EventInternal.builder().setTransportName("t").setEventMillis(1).setUptimeMillis(1)
        .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] {(byte) payload})).build();
  }

  private static TransportContext context(String backendName) {
    return TransportContext.builder().setBackendName(backendName).setPriority(Priority.DEFAULT).build();
  }

  private EventDispatcher dispatcher(EventStore store) {
    return EventDispatcherFactory.create(() -> direct, () -> registry, () -> scheduler, () -> store, () -> guard).get();
  }

  @Test
  public void sendDecoratesThenPersistsAndSchedulesInsideTheGuard() {
    EventStore store = stub(EventStore.class, "persist", args -> {
      calls.add("persist " + (args[1] == decorated));
      return null;
    });
    dispatcher(store).send(context("cct"), event(1), results::add);
    assertEquals(List.of("lock", "persist true", "schedule cct 1", "unlock"), calls);
    assertEquals(1, results.size());
    assertNull(results.get(0));
  }

  @Test
  public void unregisteredBackendAndFailingStoreReachTheCallback() {
    EventStore failing = stub(EventStore.class, "persist", args -> { throw new IllegalStateException("disk full"); });
    EventDispatcher dispatcher = dispatcher(failing);
    dispatcher.send(context("unknown"), event(0), results::add);
    dispatcher.send(context("cct"), event(0), results::add);

    assertTrue(results.get(0) instanceof IllegalArgumentException);
    assertEquals("Transport backend 'unknown' is not registered", results.get(0).getMessage());
    assertEquals("disk full", results.get(1).getMessage());
    assertEquals(List.of("lock"), calls);
  }

  @Test
  public void factoriesBuildNewObjectsAndStoreSchedulesAJob() {
    Context context = RuntimeEnvironment.getApplication();
    Clock clock = () -> 1000L;
    EventDispatcherFactory dispatchers = EventDispatcherFactory.create(() -> direct, () -> registry, () -> scheduler, () -> null, () -> guard);
    assertNotSame(dispatchers.get(), dispatchers.get());

    SchedulerConfig config = ConfigFactory.create(() -> clock).get();
    assertEquals(SchedulerConfig.getDefault(clock), config);
    WorkScheduler store = StoreFactory.create(() -> context, () -> stub(EventStore.class, "", args -> null), () -> config, () -> clock).get();
    assertTrue(store instanceof JobInfoScheduler);

    store.schedule(context("cct"), 3);
    List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    assertEquals(1, jobs.size());
    assertEquals("cct", jobs.get(0).getExtras().getString("backendName"));
    assertEquals(3, jobs.get(0).getExtras().getInt("attemptNumber"));
    assertEquals(JobInfoSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
  }

  @Test
  public void aNullFromAProviderMethodFailsWithItsMessage() {
    try {
      ConfigFactory.create(() -> null).get();
      fail();
    } catch (NullPointerException e) {
      assertEquals("Cannot return null from a non-@Nullable @Provides method", e.getMessage());
    }
  }
}
