package transport;

import scheduling.SchedulerConfig;
import time.Clock;

public final class SchedulerConfigModule {
  private SchedulerConfigModule() {}

  /** A config needs a clock: without one there is none (null). */
  static SchedulerConfig config(Clock clock) {
    return clock == null ? null : new SchedulerConfig(clock);
  }
}
