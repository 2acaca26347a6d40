package transport;

import android.content.Context;

import persistence.EventStore;
import scheduling.JobWorkScheduler;
import scheduling.SchedulerConfig;
import scheduling.WorkScheduler;
import time.Clock;

public abstract class StoreModule {

  /**
   * Each call builds a new JobWorkScheduler from the given context, event store and config.
   */
  static WorkScheduler createStore(Context context, EventStore storeConfig,
      SchedulerConfig schemaManager, Clock source) {
      return new JobWorkScheduler(context, storeConfig, schemaManager);
  }
}
