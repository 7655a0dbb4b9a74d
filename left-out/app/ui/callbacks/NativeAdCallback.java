// Library-copy parts of app/ui/callbacks/NativeAdCallback.java (first commit), left out of the build: no app code reaches them.
    @Override
    public void invoke(Object object) {
        PageActions.PageAction action = ((PageActions.PageAction) target);
        Format format = ((Format) argument);
        PageActions a = ((PageActions) object);
        a.clearAll();
        a.attach(action, format);
    }


    @Override
    public Object apply(Object object) {
        EventDatabase db = ((EventDatabase) target);
        String s = ((java.lang.String) argument);
        String c = ((java.lang.String) extra);
        SQLiteDatabase database = ((SQLiteDatabase) object);
        Logger l = EventDatabase.logger;
        // Executes statement s, then feeds each row of query c to a c1_2 built with db. It then
        // deletes events whose num_attempts is 16 or more. All three steps run in this order on
        // the same database, and the method returns null.
        SQLiteStatement statement = database.compileStatement(s);
        statement.execute();
        Cursor cursor = database.rawQuery(c, null);
        EventDatabase.forEachRow(
                cursor, new c1_2(db, 17));
        statement = database.compileStatement("DELETE FROM events WHERE num_attempts >= 16");
        statement.execute();
        return null;
    }


