package scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import persistence.EventStore;
import runtime.TransportContext;

/**
 * Schedules a one-off JobScheduler job that uploads a transport context's stored events. The job
 * names UploadJobService and carries the backend name and attempt number in its extras; one job
 * id per backend, so a later schedule replaces a pending one.
 */
public final class JobWorkScheduler implements WorkScheduler {
  public static final String EXTRAS_BACKEND_NAME = "backendName";
  public static final String EXTRAS_ATTEMPT_NUMBER = "attemptNumber";

  private final Context context;
  private final EventStore eventStore;
  private final SchedulerConfig config;

  public JobWorkScheduler(Context context, EventStore eventStore, SchedulerConfig config) {
    this.context = context;
    this.eventStore = eventStore;
    this.config = config;
  }

  @Override
  public void schedule(TransportContext transportContext, int attemptNumber) {
    PersistableBundle extras = new PersistableBundle();
    extras.putString(EXTRAS_BACKEND_NAME, transportContext.getBackendName());
    extras.putInt(EXTRAS_ATTEMPT_NUMBER, attemptNumber);
    JobInfo job =
        new JobInfo.Builder(
                ("transport:" + transportContext.getBackendName()).hashCode(),
                new ComponentName(context, UploadJobService.class))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setMinimumLatency(config.getDelay(attemptNumber))
            .setExtras(extras)
            .build();
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    jobScheduler.schedule(job);
  }
}
