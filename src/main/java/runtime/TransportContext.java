package runtime;

/** Names the backend an event is sent through. */
public final class TransportContext {
  private final String backendName;

  public TransportContext(String backendName) {
    this.backendName = backendName;
  }

  public String getBackendName() {
    return backendName;
  }

  @Override
  public String toString() {
    return "TransportContext(" + backendName + ")";
  }
}
