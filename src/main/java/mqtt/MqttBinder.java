package mqtt;

import popup.Logger2;

public abstract class MqttBinder {
    /**
     * Never returns a binder. It always logs, then throws a RuntimeException with no message.
     */
    public static MqttBinder getBinder() {
        Logger2.log("MQTTBinder is null");
        throw new RuntimeException();
    }
}
