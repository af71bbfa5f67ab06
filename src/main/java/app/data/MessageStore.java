/*
 * Opens a readable handle on the chat database when constructed and holds it until close().
 * getMessages first checks that the peer's table exists and then maps each row's type, message and
 * time columns into a ChatMessage.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.chat.core.base.common.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/** Reads one peer's messages, oldest first, from its "user" + uuid table. */
public class MessageStore {

    public ChatDatabaseHelper helper;
    public SQLiteDatabase db;
    public String table;

    public MessageStore(Context context, String uuid) {
        helper = new ChatDatabaseHelper(context);
        db = helper.getReadableDatabase();
        // For example, uuid ab12 gives the table userab12.
        table = "user" + uuid;
    }

    public List<ChatMessage> getMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        // A peer that has no table yet gets an empty list instead of a query error on a missing
        // table.
        Cursor exists = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table});
        boolean found = exists.moveToFirst();
        exists.close();
        if (!found) {
            return messages;
        }
        // A table name cannot be a bound parameter, so it is put in double quotes, with any double
        // quote inside it doubled.
        Cursor cursor = db.rawQuery("SELECT type, message, time FROM \"" + table.replace("\"", "\"\"")
                + "\" ORDER BY id", null);
        while (cursor.moveToNext()) {
            messages.add(new ChatMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return messages;
    }

    public void close() {
        db.close();
        helper.close();
    }
}
