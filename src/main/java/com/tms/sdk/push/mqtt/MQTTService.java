/*
 * An Android service with no behaviour of its own: every start request is accepted and forgotten,
 * and binding is refused.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The private-connection (MQTT) push service. The SDK only starts and stops it; the broker
 * connection belongs to the push host, which hands each message to PushReceiver as a broadcast,
 * so this service holds no connection of its own.
 */
public class MQTTService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind.
        return null;
    }
}
