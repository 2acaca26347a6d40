package richpush;

/**
 * Alert-style rich push service, stopped on click when richPushType is "A".
 */
public abstract class RichAlertService
        extends RichPushServiceBase
{
}
