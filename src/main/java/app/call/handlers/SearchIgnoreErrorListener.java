package app.call.handlers;

import com.elrevan.randommessage.strangerschat.activity.SearchActivity;

import d.b.b.u;

public class SearchIgnoreErrorListener implements d.b.b.q.a_2 {

    public SearchIgnoreErrorListener(SearchActivity activity) {
    }

    @Override
    public void a(u error) { }
}
