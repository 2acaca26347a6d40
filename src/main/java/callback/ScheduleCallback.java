package callback;

/** Told the outcome of a send. */
public interface ScheduleCallback {
  /** error is null when the event was stored and scheduled. */
  void onSchedule(Exception error);
}
