package persistence;

import runtime.Event;
import runtime.TransportContext;

/** Stores events until they are uploaded; handed in by the library's caller. */
public interface EventStore {
  void persist(TransportContext transportContext, Event event);
}
