package app.data;

import com.elrevan.randommessage.strangerschat.randommessages.MessagesActivity;

/** Shows the newest message: scrolls the chat list to its last row. */
public class ScrollToBottom implements Runnable {

    public MessagesActivity activity;

    public ScrollToBottom(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int count = activity.chatList.getCount();
        if (count > 0) {
            activity.chatList.setSelection(count - 1);
        }
    }
}
