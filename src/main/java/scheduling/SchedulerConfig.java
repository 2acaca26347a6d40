package scheduling;

import time.Clock;

/** How uploads are scheduled: the delay before an attempt grows with the attempt number. */
public final class SchedulerConfig {
  private static final long BASE_DELAY_MS = 30 * 1000L;
  private static final long MAX_DELAY_MS = 24 * 60 * 60 * 1000L;

  private final Clock clock;

  public SchedulerConfig(Clock clock) {
    this.clock = clock;
  }

  public Clock getClock() {
    return clock;
  }

  /** 30 s for the first attempt, doubled for each later one, at most a day. */
  public long getDelay(int attemptNumber) {
    int shift = Math.min(Math.max(attemptNumber - 1, 0), 20);
    return Math.min(BASE_DELAY_MS << shift, MAX_DELAY_MS);
  }
}
