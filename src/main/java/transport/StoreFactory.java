package transport;

import android.content.Context;

import di.Checks;
import di.InstanceFactory;
import inject.InstanceProvider;
import persistence.EventStore;
import scheduling.SchedulerConfig;
import scheduling.WorkScheduler;
import time.Clock;

/**
 * Every get() builds a new WorkScheduler from freshly resolved providers.
 */
public final class StoreFactory implements InstanceFactory {

  private final InstanceProvider contextProvider;
  private final InstanceProvider configProvider;
  private final InstanceProvider factoryProvider;
  private final InstanceProvider sourceProvider;


    public StoreFactory(InstanceProvider contextProvider, InstanceProvider configProvider,
            InstanceProvider factoryProvider, InstanceProvider sourceProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.factoryProvider = factoryProvider;
        this.sourceProvider = sourceProvider;
  }

  public static StoreFactory create(InstanceProvider contextProvider, InstanceProvider configProvider,
      InstanceProvider factoryProvider, InstanceProvider sourceProvider) {
      return new StoreFactory(contextProvider, configProvider, factoryProvider, sourceProvider);
  }

  public static WorkScheduler provideStore(Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
      // A null from StoreModule.createStore fails here with this message instead of being
      // returned.
      return (WorkScheduler) Checks.requireNonNull(StoreModule.createStore(context, eventStore, config, clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WorkScheduler get() {
      // configProvider must supply an EventStore and factoryProvider a SchedulerConfig. Wrong
      // types fail with ClassCastException.
      return provideStore((Context)contextProvider.get(), (EventStore)configProvider.get(),
              (SchedulerConfig)factoryProvider.get(), (Clock)sourceProvider.get());
  }
}
