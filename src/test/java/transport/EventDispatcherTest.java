package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backends.BackendRegistry;
import persistence.EventStore;
import runtime.Event;
import runtime.TransportContext;
import scheduling.JobWorkScheduler;
import scheduling.SchedulerConfig;
import scheduling.WorkScheduler;
import synchronization.CriticalSectionGuard;
import time.Clock;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
  private final List<String> calls = new ArrayList<>();
  private final List<Exception> results = new ArrayList<>();
  private final Event decorated = new Event(new byte[] {2});
  private final Executor direct = Runnable::run;
  private final BackendRegistry registry = name -> "cct".equals(name) ? event -> decorated : null;
  private final WorkScheduler scheduler = (ctx, attempt) -> calls.add("schedule " + ctx.getBackendName() + " " + attempt);
  private final CriticalSectionGuard guard = new CriticalSectionGuard() {
    @Override
    public <T> T runCriticalSection(CriticalSection<T> section) {
      calls.add("lock");
      T result = section.execute();
      calls.add("unlock");
      return result;
    }
  };

  private EventDispatcher dispatcher(EventStore store) {
    return EventDispatcherFactory.create(() -> direct, () -> registry, () -> scheduler, () -> store, () -> guard).get();
  }

  @Test
  public void sendDecoratesThenPersistsAndSchedulesInsideTheGuard() {
    EventStore store = (ctx, event) -> calls.add("persist " + (event == decorated));
    dispatcher(store).send(new TransportContext("cct"), new Event(new byte[] {1}), results::add);
    assertEquals(List.of("lock", "persist true", "schedule cct 1", "unlock"), calls);
    assertEquals(1, results.size());
    assertNull(results.get(0));
  }

  @Test
  public void unregisteredBackendAndFailingStoreReachTheCallback() {
    EventStore failing = (ctx, event) -> { throw new IllegalStateException("disk full"); };
    EventDispatcher dispatcher = dispatcher(failing);
    dispatcher.send(new TransportContext("unknown"), new Event(null), results::add);
    dispatcher.send(new TransportContext("cct"), new Event(null), results::add);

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
    assertSame(clock, config.getClock());
    WorkScheduler store = StoreFactory.create(() -> context, () -> (EventStore) (c, e) -> {}, () -> config, () -> clock).get();
    assertTrue(store instanceof JobWorkScheduler);

    store.schedule(new TransportContext("cct"), 3);
    List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    assertEquals(1, jobs.size());
    assertEquals("cct", jobs.get(0).getExtras().getString(JobWorkScheduler.EXTRAS_BACKEND_NAME));
    assertEquals(3, jobs.get(0).getExtras().getInt(JobWorkScheduler.EXTRAS_ATTEMPT_NUMBER));
    assertEquals("scheduling.UploadJobService", jobs.get(0).getService().getClassName());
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
