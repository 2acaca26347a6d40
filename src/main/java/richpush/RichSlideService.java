/*
 * Slide-style rich push service that takes all its behavior from RichPushServiceBase.
 */
package richpush;

public class RichSlideService
        extends RichPushServiceBase
{
}
