// Library-copy parts of app/ui/callbacks/MixedActionCallback.java (first commit), left out of the build: no app code reaches them.
import eventmodel.EventKey;
import mapping.RowMapper;
import media.Payload;
import model.Logger;
import storage.EventDatabase;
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
