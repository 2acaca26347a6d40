package richpush;

/**
 * Slide-style rich push service, stopped on click when richPushType is "S".
 */
public abstract class RichSlideService
        extends RichPushServiceBase
{
}
