package backends;

/** Looks up transport backends by name; handed in by the library's caller. */
public interface BackendRegistry {
  /** Returns null when no backend is registered under the name. */
  TransportBackend get(String backendName);
}
