package scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * STAND-IN: the uploading job service lies outside this tree (it reads the stored events of the
 * backend named in the job's extras and uploads them). This plain stand-in only lets
 * JobWorkScheduler's jobs name a service; it does no work and finishes each job at once.
 */
public class UploadJobService extends JobService {
  @Override
  public boolean onStartJob(JobParameters params) {
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
