package transport;

import callback.ScheduleCallback;
import runtime.Event;
import runtime.TransportContext;

/**
 * Hands an event to a transport; the outcome is reported only through the callback.
 */
public interface EventSender {
  void send(TransportContext event, Event input, ScheduleCallback callback);
}
