package inject;

/** Supplies an instance of T; handed in by the library's caller. */
public interface InstanceProvider<T> {
  T get();
}
