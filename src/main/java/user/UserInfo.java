/*
 * Holds gender codes for user attributes. Each enum constant keeps a one-letter code, and that
 * code replaces the constant's name whenever it is printed.
 */
package user;

/**
 * User attributes sent with page hits.
 */
public class UserInfo
{
  /**
   * toString() is the code sent as the hit's gender.
   */
  public enum Gender
  {
    MAN_CODE("M"), WOMAN_CODE("F"), UNKNOWN_CODE("U");

    private final String code;

    Gender(String code)
    {
      this.code = code;
    }

    @Override
    public String toString()
    {
      return code;
    }
  }
}
