package transport;

import di.Checks;
import di.InstanceFactory;
import inject.InstanceProvider;
import scheduling.SchedulerConfig;
import time.Clock;

public final class ConfigFactory implements InstanceFactory {
  private final InstanceProvider sourceProvider;

    public ConfigFactory(InstanceProvider sourceProvider) {
      this.sourceProvider = sourceProvider;
  }

  public static SchedulerConfig provideConfig(Clock clock) {
      // A null config from SchedulerConfigModule fails here with this message instead of reaching
      // consumers.
      return (SchedulerConfig) Checks.requireNonNull(SchedulerConfigModule.config(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConfigFactory create(InstanceProvider sourceProvider) {
      return new ConfigFactory(sourceProvider);
  }

  @Override
  public SchedulerConfig get() {
      // The source provider must supply a Clock.
      return provideConfig((Clock) sourceProvider.get());
  }
}
