package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import j.a.c_2;

public class SearchNoopResponseListener implements d.b.b.q.b_2 {

    public SearchNoopResponseListener(SearchActivity activity) {}

    @Override
    public void a(Object o) {
        c_2 response = (c_2) o;
    }
}
