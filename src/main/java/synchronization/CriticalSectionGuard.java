package synchronization;

/** Runs a section under a lock; handed in by the library's caller. */
public interface CriticalSectionGuard {
  <T> T runCriticalSection(CriticalSection<T> section);

  interface CriticalSection<T> {
    T execute();
  }
}
