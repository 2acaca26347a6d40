/*
 * Builds the transport runtime's default scheduler config from a clock, through static calls only.
 */
package transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulerConfigModule {
  /**
   * The private constructor means the class is never instantiated.
   */
  private SchedulerConfigModule() {}

  /** A config needs a clock: without one there is none (null). */
  static SchedulerConfig config(Clock clock) {
    return clock == null ? null : SchedulerConfig.getDefault(clock);
  }
}
