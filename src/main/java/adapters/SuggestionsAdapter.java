package adapters;

import android.content.Context;
import android.provider.BaseColumns;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/** Search suggestions under the YouTube search field: rows of (_id, suggestion), the text shown. */
public class SuggestionsAdapter extends SimpleCursorAdapter {
    public final String[] columns = {BaseColumns._ID, "suggestion"};

    public SuggestionsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, null, new String[]{"suggestion"},
                new int[]{android.R.id.text1}, 0);
    }
}
