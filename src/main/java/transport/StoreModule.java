/*
 * Creates the work scheduler used by StoreFactory. The class is abstract and its only method is
 * static and package-private, so it is called without an instance and only from the transport
 * package.
 */
package transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.time.Clock;

public abstract class StoreModule {

  /**
   * Each call builds a new JobInfoScheduler from the given context, event store and config.
   */
  static WorkScheduler createWorkScheduler(Context context, EventStore eventStore,
      SchedulerConfig config, Clock clock) {
      return new JobInfoScheduler(context, eventStore, config);
  }
}
