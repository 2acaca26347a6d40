/*
 * Builds tracker records that report an error or info message with category APP and action SDKERR,
 * reusing every field the base builder fills in. The DefaultTracker constructor is private, so
 * LogBuilder.build() is the only way to create one.
 */
package R;

import android.content.Context;

public class DefaultTracker extends Tracker
{
  private DefaultTracker(Tracker.BaseBuilder builder)
  {
    super(builder);
  }

  public static class LogBuilder extends Tracker.BaseBuilder
  {
    public LogBuilder(Context context)
    {
      super(context);
    }

    /**
     * If throwable is null or no frame matches, both parts stay null, and the label becomes the
     * literal text "null:null".
     */
    public LogBuilder error(String cause, Throwable throwable)
    {
      String pkgName = null;
      String message = null;
      if (throwable != null) {
        // Remembers the last stack frame that belongs to the SDK itself.
        for (StackTraceElement ste : throwable.getStackTrace()) {
          if (ste.getClassName().contains("acecounter"))
            pkgName = ste.getClassName();
        }
        message = throwable.getLocalizedMessage();
      }
      String page = "/AceTM_Error:" + cause;
      String label = pkgName + ":" + message;
      return (LogBuilder)setAction(Tracker.BaseBuilder.SDKERR).setCategory(Tracker.BaseBuilder.APP).setPageName(page).setPageLabel(label);
    }

    /**
     * Sends the cause unchanged as the page label, so it is not truncated.
     */
    public LogBuilder info(String cause)
    {
      String page = "/AceTM_Info";
      return (LogBuilder)setAction(Tracker.BaseBuilder.SDKERR).setCategory(Tracker.BaseBuilder.APP).setPageName(page).setPageLabel(cause);
    }

    @Override
    public Tracker build()
    {
      return new DefaultTracker(this);
    }
  }
}
