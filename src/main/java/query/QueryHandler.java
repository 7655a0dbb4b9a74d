/*
 * AsyncQueryHandler subclass that only passes its ContentResolver on to the superclass
 * constructor.
 */
package query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public final class QueryHandler extends AsyncQueryHandler {
    public QueryHandler(ContentResolver cr) {
        super(cr);
    }

}
