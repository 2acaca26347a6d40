package richpush;

import android.app.Service;

/**
 * Common Service base shared by the alert and slide rich push services.
 */
public abstract class RichPushServiceBase
        extends Service
{
}
