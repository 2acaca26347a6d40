/*
 * Two shared global boolean flags, both false at start.
 */
package app.state;

public abstract class AppFlags
{
  public static boolean active = false;
  public static boolean ready = false;
}
