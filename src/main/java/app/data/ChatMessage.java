package app.data;

/** One row of a chat: type "1" sent by this user, "2" received; time in milliseconds. */
public class ChatMessage {
    public String type;
    public String text;
    public String time;

    public ChatMessage(String type, String text, String time) {
        this.type = type;
        this.text = text;
        this.time = time;
    }
}
