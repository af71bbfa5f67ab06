/*
 * Shows a one-to-one chat with the stranger named by the uuid extra, backed by a per-contact
 * SQLite table whose name is "user" followed by that uuid. Sending writes the text to that table,
 * copies it into the users table as the latest message, publishes it over MQTT and then reloads
 * the list through MessageStore. A CONNECTION_CHAT_REFRESH broadcast naming the same uuid reloads
 * the list and marks its rows read. Leaving the screen may first show an interstitial ad behind a
 * short loading dialog, and MessageAdapter draws each row as sent or received from its type
 * column.
 */
package com.elrevan.randommessage.strangerschat.randommessages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.core.base.common.ChatDatabaseHelper;
import app.data.ChatMessage;
import app.chat.core.base.common.Globals;
import app.data.MessageStore;
import app.data.ScrollToBottom;

import app.strangers.common.core.dialog.LoadingDialog;
import app.ui.dialog.ReportDialog;
import app.ui.dialog.ReportListener;
import app.ui.dialog.ReportOneListener;
import app.ui.dialog.ReportThreeListener;
import app.ui.dialog.ReportTwoListener;

import app.util.crypto.CipherUtil;
import app.util.Utils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elrevan.randommessage.strangerschat.R;
import com.elrevan.randommessage.strangerschat.application.MainApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;
import lib.common.net.requests.RequestQueueProvider;
import org.json.JSONObject;
import lib.countrypicker.Country;
import lib.emoji.EmojiManager;
import lib.emoji.EmojiPopup;
import lib.emoji.EmojiResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.idik.lib.cipher.so.CipherClient;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class MessagesActivity extends AppCompatActivity {

    public ListView chatList;
    public MessageAdapter adapter;
    public ImageView sendButton, backButton, profileImage, deleteButton, emojiButton;
    public EditText messageInput;
    public TextView nameText, countryName;
    public ReportDialog.Builder reportDialogBuilder;
    /**
     * Filled from the launching intent's extras in onCreate and passed on unchanged to
     * ProfileVisitActivity. uuid also builds table names, the users-row filter and the MQTT
     * publish target.
     */
    public String uuid, userName, country, gender;
    public ChatRefreshReceiver refreshReceiver;
    public ImageView reportButton, countryFlag;
    public InterstitialAd interstitialAd;
    public LinearLayout infoLayout, rootLayout;
    public EmojiPopup keyboardPopup;
    /**
     * handler, adRunnable and loadingDialog are created only by onBackPressed when an ad is ready,
     * so they stay null until then; onPause and onDestroy check for null before using them.
     */
    public Runnable adRunnable;
    public Handler handler;
    public LoadingDialog.Builder loadingDialog;

    @Override
    public void onBackPressed() {
        // When no ad has loaded yet, the else branch closes the screen at once with no delay.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            loadingDialog = new LoadingDialog.Builder(this);
            // The loading dialog cannot be dismissed by the user, so the screen stays put until
            // the delayed runnable replaces it with the ad.
            loadingDialog.cancelable = false;
            loadingDialog.show();
            // A new Handler and runnable are made on each qualifying back press and overwrite the
            // fields. onPause and onDestroy can only cancel the most recent pair.
            handler = new Handler();
            adRunnable = new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // After the ad is shown, the next one is requested right away. On this path,
                    // finish is called only from onInterstitialDismissed of the listener passed
                    // with that request, not directly here.
                    interstitialAd.show();
                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            finish();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    }).build());
                }
            };
            // A delay of 2250 ms gives the loading dialog time on screen. If onPause removes this
            // runnable first, neither the ad nor finish runs and the activity stays open.
            handler.postDelayed(adRunnable, 2250);
        } else {
            finish();
        }
    }

    /**
     * Wires every control to the chat for uuid, then registers the refresh receiver, loads the
     * history and marks it read. The order matters because the views and fields must be set before
     * loadMessages or any click handler uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageactivity);

        // If the intent has no extras, all four fields stay null. Table names then become
        // "usernull" and the gender icon falls back to the girl drawable.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uuid = extras.getString("uuid");
            userName = extras.getString("nm");
            country = extras.getString("ctr");
            gender = extras.getString("gndr");
        }
        countryFlag = findViewById(R.id.country);
        countryName = findViewById(R.id.cname);
        messageInput = findViewById(R.id.myEditText);
        sendButton = findViewById(R.id.sendtext);
        chatList = findViewById(R.id.chatListview);
        nameText = findViewById(R.id.username);
        profileImage = findViewById(R.id.profile);
        deleteButton = findViewById(R.id.delete);
        reportButton = findViewById(R.id.reportperson);
        backButton = findViewById(R.id.backnav);
        infoLayout = findViewById(R.id.infoudser);
        emojiButton = findViewById(R.id.emojiopen);

        rootLayout = findViewById(R.id.layout_root);
        Objects.requireNonNull(rootLayout, "The root View can't be null");
        // EmojiManager must already be set up before an EmojiPopup is built. Both requireNonNull
        // calls fail early with a clear message if the layout lacks either view.
        EmojiManager.INSTANCE.verifyInstalled();
        Objects.requireNonNull(messageInput, "EditText can't be null");
        keyboardPopup = new EmojiPopup(
                rootLayout,
                messageInput,
                null,
                null,
                0,
                0,
                0,
                0,
                null);
        // All popup callbacks are cleared, so showing, hiding and clicks in the popup notify
        // nothing in this activity.
        keyboardPopup.onPopupDismissed = null;
        keyboardPopup.onKeyboardOpen = null;
        keyboardPopup.onEmojiClick = null;
        keyboardPopup.onPopupShown = null;
        keyboardPopup.onKeyboardClose = null;
        keyboardPopup.onBackspaceClick = null;

        // The first ad is requested while the chat is open, so onBackPressed can find it ready
        // later.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fanintid));
        interstitialAd.loadAd();
        interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Toggles the emoji popup. If it is already up, a second tap dismisses it.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardPopup.isShowing()) {
                    EmojiPopup popup = keyboardPopup;
                    if (!popup.popupWindow.isShowing()) {
                        // Bring up the soft keyboard first, the emoji popup opens once it is shown
                        if (Utils.needsNoExtractUi(popup.activity, popup.editText) && popup.originalImeOptions == -1) {
                            // -1 means the IME options have not been saved yet, so only the
                            // options from before NO_EXTRACT_UI was first added are kept.
                            popup.originalImeOptions = popup.editText.getImeOptions();
                        }
                        popup.editText.setFocusableInTouchMode(true);
                        popup.editText.requestFocus();
                        // The flag asks the popup to appear once the keyboard reports it is open,
                        // so the two do not race for the bottom of the screen.
                        popup.showWhenKeyboardOpens = true;
                        InputMethodManager imm = (InputMethodManager) popup.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (Utils.needsNoExtractUi(popup.activity, popup.editText)) {
                            // EditorInfo.IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching
                            // to a full-screen editor. restartInput makes
                            // the input method apply the changed flag.
                            popup.editText.setImeOptions(popup.editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                            if (imm != null) {
                                imm.restartInput(popup.editText);
                            }
                        }
                        if (imm != null) {
                            // The popup's own result receiver is pointed back at the popup, so the
                            // keyboard-shown result from showSoftInput reaches it.
                            EmojiResultReceiver resultReceiver = popup.resultReceiver;
                            resultReceiver.popup = popup;
                            imm.showSoftInput(popup.editText, 0, resultReceiver);
                        }
                    } else {
                        popup.dismiss();
                    }
                } else {
                    keyboardPopup.dismiss();
                }
            }
        });

        // When the popup is up, tapping the input closes it and brings the soft keyboard back
        // instead.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (keyboardPopup.isShowing()) {
                        keyboardPopup.dismiss();
                        messageInput.requestFocus();
                        messageInput.setFocusableInTouchMode(true);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        // Returning true consumes the touch so the EditText does not also handle
                        // it. Returning false below leaves normal focus and cursor handling alone.
                        return true;
                    }
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens the profile screen with the same four extras this activity received. Tapping the
        // info area does the same by simulating a click here.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatWindow = new Intent(MessagesActivity.this, ProfileVisitActivity.class);
                chatWindow.putExtra("uuid", uuid);
                chatWindow.putExtra("nm", userName);
                chatWindow.putExtra("ctr", country);
                chatWindow.putExtra("gndr", gender);
                startActivity(chatWindow);
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileImage.performClick();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MessagesActivity.this)
                        .setMessage("Do you Want to clear Chat with " + userName + " ?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // delete with a null where clause removes every row but keeps the
                                // table, unlike the report path, which drops it. loadMessages then
                                // redraws an empty list.
                                ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getApplicationContext());
                                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                                String command = "user" + uuid;
                                db.delete(command, null, null);
                                db.close();
                                databaseHelper.close();
                                loadMessages();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        });

        // Builds the report dialog by hand and stores it in the static ReportDialog.dialog field.
        // Each of the three issue rows gets a listener that holds the builder.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialogBuilder = new ReportDialog.Builder(MessagesActivity.this);
                reportDialogBuilder.cancelable = true;
                // Runs when an issue is picked. It queues the report request, removes this
                // contact's users row, drops its message table and closes the screen. Local data
                // is removed without waiting for the server's reply.
                reportDialogBuilder.listener = new ReportListener() {
                    @Override
                    public void onReport(final int type) {
                        try {
                            SharedPreferences prefs = MessagesActivity.this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            // The endpoint is built by decrypting a stored preference
                            // (CipherClient supplies the key and the default) and appending
                            // another CipherClient value.
                            final String url = CipherUtil.decrypt(prefs.getString(CipherClient.livetalk(), CipherClient.ip())) + CipherClient.ru2();
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            Toast.makeText(MainApplication.instance, "User Reported & Deleted Successfully", Toast.LENGTH_SHORT).show();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("uuid", uuid);
                                    // Codes 4, 5 and 6 have their own labels. Any other code falls
                                    // back to "Chat_Inappropriate", the same label as 4.
                                    if (type == 4) {
                                        params.put("type", "Chat_Inappropriate");
                                    } else if (type == 5) {
                                        params.put("type", "Chat_Sexual_Content");
                                    } else if (type == 6) {
                                        params.put("type", "Chat_HarrasNRepulsive");
                                    } else {
                                        params.put("type", "Chat_Inappropriate");
                                    }
                                    return params;
                                }
                            };

                            RequestQueueProvider.getQueue(MessagesActivity.this).add(request);

                            ChatDatabaseHelper usersHelper = new ChatDatabaseHelper(MessagesActivity.this);
                            SQLiteDatabase usersDb = usersHelper.getWritableDatabase();
                            usersDb.delete("users", "fuuid = ?",
                                    new String[] {uuid});
                            usersDb.close();
                            usersHelper.close();


                            String command = "user" + uuid;
                            ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(MessagesActivity.this);
                            SQLiteDatabase db = databaseHelper.getWritableDatabase();
                            // Dropping the table removes the history and the table itself. Any
                            // later read of "user" plus this uuid has no table to read.
                            db.execSQL("DROP TABLE IF EXISTS " + command);
                            db.close();
                            databaseHelper.close();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                ReportDialog.Builder builder = reportDialogBuilder;
                // The dialog uses the builder's activity and cancel flag. Its content comes from
                // the reportinmessage layout with a transparent, untitled window.
                ReportDialog.dialog = new Dialog(builder.activity);
                ReportDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ReportDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ReportDialog.dialog.setCancelable(builder.cancelable);
                ReportDialog.dialog.setContentView(R.layout.reportinmessage);
                RelativeLayout issueOne = ReportDialog.dialog.findViewById(R.id.report_issue_0);
                RelativeLayout issueTwo = ReportDialog.dialog.findViewById(R.id.report_issue_1);
                RelativeLayout issueThree = ReportDialog.dialog.findViewById(R.id.report_issue_2);
                // The issue rows only respond when a listener is set, which this handler always
                // does just above.
                if (builder.listener != null) {
                    issueOne.setOnClickListener(new ReportOneListener(builder));
                    issueTwo.setOnClickListener(new ReportTwoListener(builder));
                    issueThree.setOnClickListener(new ReportThreeListener(builder));
                }
                ReportDialog.dialog.show();
            }
        });

        // Only the exact value "1", ignoring case, gets the boy icon. Null, empty or any other
        // value shows the girl icon.
        int gender_icon;
        if (!TextUtils.isEmpty(gender) && gender.equalsIgnoreCase("1")) {
            gender_icon = R.drawable.new_boy;
        } else {
            gender_icon = R.drawable.new_girl;
        }
        profileImage.setImageResource(gender_icon);
        nameText.setText(userName);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and is not sent.
                String message = messageInput.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(MessagesActivity.this, "Enter message.", Toast.LENGTH_LONG).show();
                } else if (MainApplication.instance.isNetworkConnected()) {
                    MqttAndroidClient client = MqttService.client;
                    // The message is stored and sent only when the shared MQTT client is
                    // connected. Otherwise the text is kept and a reconnect is tried.
                    if (client != null && client.isConnected()) {
                        ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(MessagesActivity.this);
                        SQLiteDatabase db = databaseHelper.getWritableDatabase();
                        String command = "user" + uuid;
                        // The same millisecond timestamp, as a string, goes into both the message
                        // row and the users row, so the conversation list and the chat agree.
                        String myTimestamp = System.currentTimeMillis() + "";
                        ContentValues values = new ContentValues();
                        values.put("type", "1");
                        values.put("message", message);
                        values.put("time", myTimestamp);
                        // Type "1" marks an outgoing message, which MessageAdapter draws on the
                        // sent side. Own messages are stored as already read.
                        values.put("isread", 1);

                        db.insert(command, null, values);
                        db.close();
                        databaseHelper.close();


                        Context context = getApplicationContext();
                        ChatDatabaseHelper usersHelper = new ChatDatabaseHelper(context);
                        SQLiteDatabase usersDb = usersHelper.getWritableDatabase();
                        ContentValues userValues = new ContentValues();
                        userValues.put("message", message);
                        userValues.put("time", myTimestamp);
                        // Only the existing users row whose fuuid matches is updated. If no such
                        // row exists, nothing is inserted.
                        usersDb.update("users", userValues,
                                "fuuid = ?",
                                new String[] {uuid});
                        usersDb.close();
                        usersHelper.close();

                        messageInput.setText("");
                        // The payload carries a "c" value of "ch", the text in "ms" and this
                        // device's own id from Globals in "uuid". It is published to the topic
                        // named by the contact's uuid at QoS 1 without retain.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("c", "ch");
                            jsonObject.put("ms", message);
                            jsonObject.put("uuid", Globals.uuid);
                            int qos = 1;
                            boolean retained = false;
                            MqttService.publish(uuid, jsonObject.toString(), qos, retained);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list is reloaded even if publishing threw, because the message was
                        // already saved locally.
                        loadMessages();
                    } else {
                        Toast.makeText(MessagesActivity.this, "You are not connected to our server. Try again.", Toast.LENGTH_SHORT).show();
                        try {
                            // Only a reconnect is started here. The unsent text stays in the box
                            // for the user to press send again.
                            Globals.mqttConnector.connect(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The receiver lives for the whole activity. It is registered here and unregistered in
        // onDestroy.
        refreshReceiver = new ChatRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("CONNECTION_CHAT_REFRESH");
        registerReceiver(refreshReceiver, intentFilter);
        loadMessages();
        markMessagesRead();
        // Without a break, every country whose code matches ignoring case sets the flag and name,
        // so the last match wins. A code with no match leaves the views as in the layout.
        if (!TextUtils.isEmpty(country)) {
            for (Country item : Country.getAllCountries()) {
                if (country.equalsIgnoreCase(item.code)) {
                    countryFlag.setImageResource(item.flag);
                    countryName.setText(item.name);
                }
            }
        }
    }

    /**
     * Reads the full history for uuid through MessageStore and shows it. It is called at start,
     * after send or clear, and on a matching refresh broadcast.
     */
    public void loadMessages() {
        try {
            MessageStore messageStore = new MessageStore(this, uuid);
            List<ChatMessage> messageList = messageStore.getMessages();
            // The adapter is made once. Later loads swap in the new list and notify, so the
            // ListView keeps its adapter.
            if (adapter == null) {
                adapter = new MessageAdapter(this, messageList);
                chatList.setAdapter(adapter);
            } else {
                adapter.messages = messageList;
                adapter.notifyDataSetChanged();
            }
            messageStore.close();
            // Posting delays the scroll until the list has laid out the new rows, so it reaches
            // the real last item.
            chatList.post(new ScrollToBottom(MessagesActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isread to "1" on every row of this contact's table that is not already "1". Running it
     * again changes nothing.
     */
    public void markMessagesRead() {
        Context context = getApplicationContext();
        String command = "user" + uuid;
        ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isread", "1");
        db.update(command, values, "isread != ?",
                new String[] {"1"});
        db.close();
        databaseHelper.close();
    }

    /**
     * Inner class, so it calls this activity's loadMessages and markMessagesRead directly.
     */
    public class ChatRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CONNECTION_CHAT_REFRESH")) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    if (b.containsKey("uuid")) {
                        String senderUuid = b.getString("uuid");

                        // Broadcasts for other contacts are ignored, so only the open chat is
                        // reloaded and marked read.
                        if (senderUuid.equalsIgnoreCase(uuid)) {
                            loadMessages();
                            markMessagesRead();
                        }
                    }
                }
            }
        }
    }

    /**
     * Frees the ad, stops listening for refreshes and cancels any pending ad runnable so it cannot
     * run against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        if (handler != null && adRunnable != null) {
            handler.removeCallbacks(adRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A pending delayed ad is cancelled and its loading dialog closed whenever the screen leaves
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && adRunnable != null) {
            handler.removeCallbacks(adRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Adapter over the list from MessageStore. loadMessages replaces its messages field directly
     * and then calls notifyDataSetChanged.
     */
    public class MessageAdapter extends BaseAdapter {
        public Context context;
        public List<ChatMessage> messages = new ArrayList<ChatMessage>();

        public MessageAdapter(Context context, List<ChatMessage> messages) {
            this.context = context;
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MessageViewHolder holder;
            View rowView = convertView;

            // A new row is inflated and its views found only when there is no recycled row.
            // Recycled rows reuse the holder stored in their tag.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.content_list, null);

                holder = new MessageViewHolder();
                holder.sentLayout = rowView.findViewById(R.id.sentLayout);
                holder.receivedLayout = rowView.findViewById(R.id.receivedLayout);

                holder.messageBody = rowView.findViewById(R.id.message_body);
                holder.sentTime = rowView.findViewById(R.id.time1);

                holder.receivedBody = rowView.findViewById(R.id.message_their);
                holder.receivedTime = rowView.findViewById(R.id.time2);

                rowView.setTag(holder);
            } else {
                holder = (MessageViewHolder) rowView.getTag();
            }

            final ChatMessage message = messages.get(position);
            String type = message.type;
            // Both layouts' visibility is set on every call because a recycled row may still show
            // the other side. Type "1" is sent and any other type is received.
            if (type.equalsIgnoreCase("1")) {
                holder.sentLayout.setVisibility(View.VISIBLE);
                holder.receivedLayout.setVisibility(View.GONE);

                holder.messageBody.setText(message.text);
                holder.sentTime.setText(Utils.formatTime(message.time));

            } else {
                holder.sentLayout.setVisibility(View.GONE);
                holder.receivedLayout.setVisibility(View.VISIBLE);

                holder.receivedBody.setText(message.text);
                holder.receivedTime.setText(Utils.formatTime(message.time));
            }
            return rowView;
        }
    }

    /**
     * Caches one row's sent and received views so getView does not look them up again on reuse.
     */
    public class MessageViewHolder {
        public LinearLayout sentLayout, receivedLayout;
        public TextView messageBody, sentTime, receivedBody, receivedTime;
    }
}
