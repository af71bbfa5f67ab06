package app.call.handlers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import d.b.b.a_2;
import d.b.b.w.h_2;

import j.a.c_2;

import java.util.HashMap;
import java.util.Map;

public class SearchUserRequest extends h_2 {

    public final SearchActivity activity;

    public SearchUserRequest(
            SearchActivity activity,
            int method,
            String url,
            c_2 requestBody,
            d.b.b.q.b_2 listener,
            d.b.b.q.a_2 errorListener
    ) {
        super(method, url, null, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> e() throws a_2 {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int selfUserId = sharedPreferences.getInt("user_id", 0);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(selfUserId));
        params.put("uname", activity.selfUsername);
        return params;
    }
}
