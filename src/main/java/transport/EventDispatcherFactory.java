/*
 * Builds EventDispatcher instances for dependency injection from five providers. get asks every
 * provider for a value on each call and passes them through provideEventDispatcher, so each get
 * returns a new dispatcher. create and the constructor are interchangeable.
 */
package transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class EventDispatcherFactory implements Factory {

  /**
   * All five providers are raw, so their types are checked only by the casts in get.
   */
  private final Provider executorProvider;
  private final Provider registryProvider;
  private final Provider workSchedulerProvider;
  private final Provider eventStoreProvider;
  private final Provider guardProvider;


    public EventDispatcherFactory(Provider executorProvider, Provider registryProvider,
            Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
  }

  public static EventDispatcherFactory create(Provider executorProvider, Provider registryProvider,
      Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
    // Only stores the providers; no provider is called until get.
    return new EventDispatcherFactory(executorProvider, registryProvider, workSchedulerProvider, eventStoreProvider, guardProvider);
  }

    /**
     * Arguments pass through unchanged with no null checks. A null executor, for example, is not
     * caught here and fails only when send calls execute on it, in the caller's thread.
     */
    public static EventDispatcher provideEventDispatcher(
      Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore,
      SynchronizationGuard guard
  ) {
    return new EventDispatcher(executor, backendRegistry, workScheduler, eventStore, guard);
  }

  @Override
  public EventDispatcher get() {
      // The providers must yield, in this order, an Executor, BackendRegistry, WorkScheduler,
      // EventStore and SynchronizationGuard. A wrong type fails here with ClassCastException.
      return provideEventDispatcher((Executor)executorProvider.get(), (BackendRegistry) registryProvider
              .get(), (WorkScheduler)workSchedulerProvider.get(), (EventStore)eventStoreProvider.get(),
              (SynchronizationGuard)guardProvider.get());
  }
}
