package backends;

import runtime.Event;

/** A destination for events; handed in by the library's caller. */
public interface TransportBackend {
  /** Returns the event with whatever this backend adds to it before it is stored. */
  Event decorate(Event event);
}
