/*
 * Alert-style rich push service that takes all its behavior from RichPushServiceBase.
 */
package richpush;

public class RichAlertService
        extends RichPushServiceBase
{
}
