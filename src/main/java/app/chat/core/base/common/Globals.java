package app.chat.core.base.common;

/**
 * The text chat's shared state: this install's uuid (set once by BaseApplication), the profile the
 * screens send (name, gender, country) and the MQTT connector.
 */
public class Globals {
    public static String uuid;
    public static String name;
    public static String gender;
    public static String country;
    public static MqttConnector mqttConnector;
}
