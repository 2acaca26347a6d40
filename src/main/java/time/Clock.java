package time;

/** A source of time; handed in by the library's caller. */
public interface Clock {
  long getTime();
}
