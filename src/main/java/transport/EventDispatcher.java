package transport;

import backends.BackendRegistry;
import backends.TransportBackend;
import callback.ScheduleCallback;
import persistence.EventStore;
import runtime.Event;
import runtime.TransportContext;
import runtime.TransportRuntime;
import scheduling.WorkScheduler;
import synchronization.CriticalSectionGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * send returns at once. Lookup, encoding and storage run on the executor, and every result,
 * including failures, reaches the callback from there.
 */
public class EventDispatcher implements EventSender {
  /**
   * Records are logged under TransportRuntime's logger name, not this class's.
   */
  private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

  private final Executor executor;
  private final BackendRegistry backendRegistry;
  private final WorkScheduler store;
  private final EventStore eventWriter;
  private final CriticalSectionGuard scheduler;

  public EventDispatcher(
      Executor executor,
      BackendRegistry backendRegistry,
      WorkScheduler store,
      EventStore eventWriter,
      CriticalSectionGuard scheduler) {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.store = store;
    this.eventWriter = eventWriter;
    this.scheduler = scheduler;
  }

  @Override
  public void send(final TransportContext event, final Event input, final ScheduleCallback callback) {
    executor.execute(
        () -> {
          try {
            final TransportBackend backend = backendRegistry.get(event.getBackendName());
            // An unregistered backend name is passed to the callback as an
            // IllegalArgumentException, because send has already returned to its caller.
            if (backend == null) {
              String message =
                  String.format("Transport backend '%s' is not registered", event.getBackendName());
              logger.warning(message);
              callback.onSchedule(new IllegalArgumentException(message));
              return;
            }
            // decorate runs before the guard is taken, so only persisting and scheduling happen
            // inside the critical section.
            final Event encoded = backend.decorate(input);
            scheduler.runCriticalSection(
                () -> {
                  // The event is persisted before it is scheduled, and both happen within one
                  // guard call.
                  eventWriter.persist(event, encoded);
                  store.schedule(event, 1);
                  return null;
                });
            callback.onSchedule(null);
          } catch (Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.onSchedule(ex);
          }
        });
  }
}
