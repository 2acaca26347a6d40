package transport;

import backends.BackendRegistry;
import di.InstanceFactory;
import inject.InstanceProvider;
import persistence.EventStore;
import scheduling.WorkScheduler;
import synchronization.CriticalSectionGuard;

import java.util.concurrent.Executor;

/**
 * Every get() resolves all five providers again and builds a new EventDispatcher, so nothing is
 * cached here.
 */
public final class EventDispatcherFactory implements InstanceFactory {

  private final InstanceProvider executorProvider;
  private final InstanceProvider registryProvider;
  private final InstanceProvider storeProvider;
  private final InstanceProvider writerProvider;
  private final InstanceProvider schedulerProvider;


    public EventDispatcherFactory(InstanceProvider executorProvider, InstanceProvider registryProvider,
            InstanceProvider storeProvider, InstanceProvider writerProvider, InstanceProvider schedulerProvider) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.storeProvider = storeProvider;
        this.writerProvider = writerProvider;
        this.schedulerProvider = schedulerProvider;
  }

  public static EventDispatcherFactory create(InstanceProvider executorProvider, InstanceProvider registryProvider,
      InstanceProvider storeProvider, InstanceProvider writerProvider, InstanceProvider schedulerProvider) {
    return new EventDispatcherFactory(executorProvider, registryProvider, storeProvider, writerProvider, schedulerProvider);
  }

    /**
     * Static, so callers that already hold the dependencies can build a dispatcher without a
     * factory.
     */
    public static EventDispatcher provideEventDispatcher(
      Executor executor, BackendRegistry backendRegistry, WorkScheduler store, EventStore eventWriter,
      CriticalSectionGuard scheduler
  ) {
    return new EventDispatcher(executor, backendRegistry, store, eventWriter, scheduler);
  }

  @Override
  public EventDispatcher get() {
      // The providers must yield, in this order, an Executor, BackendRegistry, WorkScheduler,
      // EventStore and CriticalSectionGuard. A wrong type fails here with ClassCastException.
      return provideEventDispatcher((Executor)executorProvider.get(), (BackendRegistry) registryProvider
              .get(), (WorkScheduler)storeProvider.get(), (EventStore)writerProvider.get(),
              (CriticalSectionGuard)schedulerProvider.get());
  }
}
