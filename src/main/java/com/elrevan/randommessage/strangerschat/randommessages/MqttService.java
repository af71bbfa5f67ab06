package com.elrevan.randommessage.strangerschat.randommessages;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.chat.core.base.common.ChatDatabaseHelper;
import app.chat.core.base.common.MqttConnector;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The text chat's MQTT client and what it does with incoming messages. Each install listens on its
 * own uuid. "new" and "ack" (a peer starting or accepting a chat) are handed to SearchingChat as
 * broadcasts; "ch" (a chat message) is stored as received and unread, then announced to
 * MessagesActivity.
 */
public class MqttService implements MqttCallbackExtended {

    public static MqttAndroidClient client;

    public Context context;

    public MqttService(Context context) {
        this.context = context;
    }

    public static void publish(String topic, String message, int qos, boolean retained) throws MqttException {
        client.publish(topic, message.getBytes(StandardCharsets.UTF_8), qos, retained);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // A clean session loses its subscription, so an automatic reconnect subscribes again. The
        // first connect subscribes in MqttConnector.
        if (reconnect) {
            try {
                MqttConnector.subscribe();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Automatic reconnect, when asked for, brings the client back.
        if (cause != null) {
            cause.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(payload);
            String command = json.getString("c");
            if (command.equals("new")) {
                broadcast(new Intent("CONNECTION_ESTABLISH").putExtra("data", payload));
            } else if (command.equals("ack")) {
                broadcast(new Intent("CONNECTION_ACKNOWLEDGE").putExtra("data", payload));
            } else if (command.equals("ch")) {
                String uuid = json.getString("uuid");
                String text = json.getString("ms");
                storeMessage(uuid, text);
                broadcast(new Intent("CONNECTION_CHAT_REFRESH").putExtra("uuid", uuid).putExtra("ms", text));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // The sender stores its own copy before publishing, so a delivery needs no follow-up.
    }

    public void storeMessage(String uuid, String text) {
        String time = "" + System.currentTimeMillis();
        ChatDatabaseHelper helper = new ChatDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The sender's uuid comes from the payload, so the table name is quoted, as SearchingChat
        // does when it creates the table.
        String tablename = "\"user" + uuid.replace("\"", "\"\"") + "\"";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + " (id INTEGER PRIMARY KEY,type INTEGER," +
                "message TEXT,time TEXT,delivery INTEGER,isread INTEGER DEFAULT 0)");
        ContentValues values = new ContentValues();
        values.put("type", "2");
        values.put("message", text);
        values.put("time", time);
        values.put("isread", 0);
        db.insert(tablename, null, values);

        ContentValues last = new ContentValues();
        last.put("message", text);
        last.put("time", time);
        db.update("users", last, "fuuid = ?", new String[] {uuid});
        db.close();
        helper.close();
    }

    public void broadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
