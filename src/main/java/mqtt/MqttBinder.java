/*
 * getBinder never returns a binder; it logs and throws RuntimeException.
 */
package mqtt;

import popup.Logger;

public abstract class MqttBinder {
    public static MqttBinder getBinder() {
        Logger.log("MQTTBinder is null");
        throw new RuntimeException();
    }
}
