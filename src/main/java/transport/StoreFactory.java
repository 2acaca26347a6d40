/*
 * Supplies a WorkScheduler for dependency injection. Each get pulls a context, event store,
 * scheduler config and clock from the four providers. provideWorkScheduler hands them to
 * StoreModule.createWorkScheduler and rejects a null result, so every get yields a new scheduler.
 */
package transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.time.Clock;

public final class StoreFactory implements Factory {

  /**
   * Must yield an Android Context. Like the clock provider, a wrong type fails with
   * ClassCastException in get.
   */
  private final Provider contextProvider;
  private final Provider eventStoreProvider;
  private final Provider configProvider;
  /**
   * Fetched and cast on every get, so it must be valid even though only StoreModule decides what
   * to do with the clock.
   */
  private final Provider clockProvider;


    public StoreFactory(Provider contextProvider, Provider eventStoreProvider,
            Provider configProvider, Provider clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
  }

  public static StoreFactory create(Provider contextProvider, Provider eventStoreProvider,
      Provider configProvider, Provider clockProvider) {
      // Same as the constructor; the providers are not called until get.
      return new StoreFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
  }

  public static WorkScheduler provideWorkScheduler(Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
      // A null from StoreModule.createWorkScheduler fails here with this message instead of being
      // returned.
      return Preconditions.checkNotNull(StoreModule.createWorkScheduler(context, eventStore, config, clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WorkScheduler get() {
      // eventStoreProvider must supply an EventStore and configProvider a SchedulerConfig. Wrong
      // types fail with ClassCastException.
      return provideWorkScheduler((Context)contextProvider.get(), (EventStore)eventStoreProvider.get(),
              (SchedulerConfig)configProvider.get(), (Clock)clockProvider.get());
  }
}
