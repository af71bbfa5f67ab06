/*
 * Builds the shared MQTT client on the first connect and keeps it in MqttService's static field,
 * so later connects reuse it. Each connect uses a clean session, and this object is the connect
 * listener, so a successful connect leads to a subscribe at QoS 1. Failures are only printed.
 */
package app.chat.core.base.common;

import android.content.Context;

import com.elrevan.randommessage.strangerschat.randommessages.MqttService;

import net.idik.lib.cipher.so.CipherClient;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Connects MqttService.client to the broker under this install's uuid and subscribes to that uuid,
 * the topic peers publish to.
 */
public class MqttConnector implements IMqttActionListener {

    public Context context;

    public MqttConnector(Context context) {
        // Keeps the application context, so the connector held in Globals does not hold an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void connect(boolean reconnect) throws MqttException {
        if (MqttService.client == null) {
            // The client id is Globals.uuid, so it has to be set before the first connect;
            // BaseApplication sets it before it creates the connector.
            MqttService.client = new MqttAndroidClient(context, CipherClient.mqtt(), Globals.uuid);
            MqttService.client.setCallback(new MqttService(context));
        }
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions between connections, which is why
        // onSuccess subscribes again after every connect.
        options.setCleanSession(true);
        options.setAutomaticReconnect(reconnect);
        MqttService.client.connect(options, null, this);
    }

    public static void subscribe() throws MqttException {
        MqttService.client.subscribe(Globals.uuid, 1);
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        try {
            subscribe();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
    }
}
