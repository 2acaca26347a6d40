package mqtt;

import android.content.BroadcastReceiver;

/**
 * Declares no members. Concrete subclasses must still implement BroadcastReceiver's onReceive.
 */
public abstract class MqttReceiver extends BroadcastReceiver {
}
