/*
 * Schedules transport events off the caller's thread. send hands work to the executor, which finds
 * the backend named by the context and lets it decorate the event. It then persists the event and
 * schedules work for it inside the synchronization guard. The outcome goes to the callback: null
 * on success, otherwise the error.
 */
package transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventDispatcher implements EventSender {
  /**
   * The logger is named after TransportRuntime, so these warnings appear under that logger rather
   * than this class.
   */
  private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

  private final Executor executor;
  private final BackendRegistry backendRegistry;
  private final WorkScheduler workScheduler;
  private final EventStore eventStore;
  private final SynchronizationGuard guard;

  public EventDispatcher(
      Executor executor,
      BackendRegistry backendRegistry,
      WorkScheduler workScheduler,
      EventStore eventStore,
      SynchronizationGuard guard) {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.workScheduler = workScheduler;
    this.eventStore = eventStore;
    this.guard = guard;
  }

  @Override
  public void send(final TransportContext transportContext, final EventInternal event, final TransportScheduleCallback callback) {
    // send returns once the task is handed to the executor. Failures inside the task reach the
    // caller only through the callback.
    executor.execute(
        () -> {
          try {
            final TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            if (backend == null) {
              String message =
                  String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
              logger.warning(message);
              // An unknown backend name is reported as IllegalArgumentException, and nothing is
              // persisted or scheduled.
              callback.onSchedule(new IllegalArgumentException(message));
              return;
            }
            final EventInternal encoded = backend.decorate(event);
            // Persisting and scheduling run together in one guarded critical section, so the store
            // and scheduler are updated as a unit under the guard.
            guard.runCriticalSection(
                () -> {
                  eventStore.persist(transportContext, encoded);
                  workScheduler.schedule(transportContext, 1);
                  return null;
                });
            // Success is reported only after the critical section returns without throwing.
            callback.onSchedule(null);
          } catch (Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.onSchedule(ex);
          }
        });
  }
}
