package runtime;

/** One event to upload: an opaque payload. */
public final class Event {
  private final byte[] payload;

  public Event(byte[] payload) {
    this.payload = payload;
  }

  public byte[] getPayload() {
    return payload;
  }
}
