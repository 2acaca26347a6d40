/*
 * Contract implemented by EventDispatcher: send takes an event, its transport context and a
 * callback for the scheduling outcome.
 */
package transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface EventSender {
  void send(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback);
}
