package app.ui.callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import eventmodel.EventKey;
import mapping.RowMapper;
import media.Payload;
import model.Logger;
import storage.EventDatabase;
import util.Callbacks;

import java.util.List;

/**
 * One object serves several callback interfaces; kind picks the branch in invoke, and target and
 * argument are cast to whatever each interface method expects, so building it with the wrong types
 * fails with ClassCastException.
 */
public final class MixedActionCallback implements Callbacks.Callback,
        TabLayoutMediator.TabConfigurationStrategy,
        EventDatabase.Transaction {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MixedActionCallback(Object a, int kind, Object b) {
        this.kind = kind;
        this.target = a;
        this.argument = b;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        List<String> titles = (List<String>) target;
        String title = ((String) argument);
        String tabTitle = titles.get(position);
        // Only the tab whose title equals the given title, ignoring case, takes this path; every
        // other tab just gets its title through b.
        if (tabTitle.equalsIgnoreCase(title)) {
            tab.a();
            tab.c = tabTitle;
            TabLayout.TabView view = tab.h;
            if (view != null)
                view.e();
        } else
            tab.b(tabTitle);
    }

    @Override
    public void invoke(Object object) {
        switch (kind) {
            case 0:
                PageActions.PageAction pageAction = ((PageActions.PageAction) target);
                Payload payload = ((Payload) argument);
                PageActions action = ((PageActions) object);
                action.perform(pageAction, payload);
                break;
            // Any kind other than 0 finishes the actions.
            default:
                PageActions actions = ((PageActions) object);
                actions.finish();
                break;
        }


    }

    @Override
    public Object apply(Object object) {
        EventDatabase db = ((EventDatabase) target);
        EventKey k = ((EventKey) argument);
        SQLiteDatabase database = ((SQLiteDatabase) object);
        Logger l = EventDatabase.logger;
        Long contextId = EventDatabase.findContextId(database, k);
        // Without a context id for the key, the transaction answers FALSE and runs no query.
        if (contextId == null) {
            return Boolean.FALSE;
        }
        android.database.sqlite.SQLiteDatabase d = db.openDatabase();
        // LIMIT 1 because only whether a row exists matters.
        Cursor cursor = d.rawQuery(
                "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                new String[]{contextId.toString()});
        return EventDatabase.forEachRow(cursor, new RowMapper(8));
    }
}
