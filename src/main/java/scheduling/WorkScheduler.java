package scheduling;

import runtime.TransportContext;

/** Schedules the upload of a transport context's stored events. */
public interface WorkScheduler {
  void schedule(TransportContext transportContext, int attemptNumber);
}
