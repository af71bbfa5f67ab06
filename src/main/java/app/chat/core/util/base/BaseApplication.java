package app.chat.core.util.base;

import android.app.Application;
import android.content.SharedPreferences;

import app.chat.core.base.common.Globals;
import app.chat.core.base.common.MqttConnector;

import java.util.UUID;

import lib.emoji.EmojiManager;

/**
 * Sets up once what the chat needs: this install's uuid (made on first start and kept), the MQTT
 * connector and the emoji set.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String uuid = prefs.getString("install_uuid", null);
        if (uuid == null) {
            // Without dashes the uuid is a plain name, as it must be in the "user" + uuid tables.
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("install_uuid", uuid).apply();
        }
        Globals.uuid = uuid;
        Globals.mqttConnector = new MqttConnector(this);
        EmojiManager.install(this);
    }
}
