package runtime;

/** The transport runtime; its class name names the transport's logger. */
public final class TransportRuntime {
  private TransportRuntime() {}
}
