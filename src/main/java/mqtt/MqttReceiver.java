package mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tms.sdk.push.mqtt.MQTTService;

/**
 * Restarts the MQTT service when PushReceiver asks for it with "MQTT.FORCE_START".
 */
public class MqttReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "MQTT.FORCE_START".equals(intent.getAction())) {
            context.startService(new Intent(context, MQTTService.class));
        }
    }
}
