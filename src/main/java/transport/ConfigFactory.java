/*
 * Supplies a SchedulerConfig for dependency injection. Each get pulls a Clock from the provider
 * and passes it to SchedulerConfigModule.config. provideConfig turns a null result into a failure
 * with the given message instead of returning it.
 */
package transport;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

public final class ConfigFactory implements Factory {
  /**
   * A raw Provider, so its type is checked only by the cast in get.
   */
  private final Provider clockProvider;

    public ConfigFactory(Provider clockProvider) {
      this.clockProvider = clockProvider;
  }

  public static SchedulerConfig provideConfig(Clock clock) {
      return Preconditions.checkNotNull(SchedulerConfigModule.config(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor. The factory keeps no cached config, so each get builds a new one.
   */
  public static ConfigFactory create(Provider clockProvider) {
      return new ConfigFactory(clockProvider);
  }

  @Override
  public SchedulerConfig get() {
      // The clock provider must supply a Clock.
      return provideConfig((Clock) clockProvider.get());
  }
}
