package app.data.micpost;

import android.database.Cursor;

import a0.e_2;
import b4.p_2;
import b4.r;
import com.jalnenex.app.db.AppDatabase;
import entity.FavoriteTrack;
import g4.f_2;

import java.util.ArrayList;

/**
 * Data access for the mic_post_saved table. Each write calls c() first, o() only after the work
 * succeeds, and k() in a finally block, so k() runs even when the write throws.
 */
public final class SavedPostDaoImpl implements SavedPostDao {
    public final p_2 database;
    public final TrackNameProvider insertAdapter;
    public final SavedPostDeleteAdapter deleteAdapter;
    public final SavedPostClearStatement clearStatement;

    public SavedPostDaoImpl(AppDatabase appDatabase) {
        this.database = appDatabase;
        this.insertAdapter = new TrackNameProvider(appDatabase);
        this.deleteAdapter = new SavedPostDeleteAdapter(appDatabase);
        this.clearStatement = new SavedPostClearStatement(appDatabase);
    }

    @Override
    public final long insert(final FavoriteTrack favoriteTrack) {
        this.database.b();
        this.database.c();
        try {
            // o() below is reached only when this call returns normally.
            long id = this.insertAdapter.h(favoriteTrack);
            this.database.o();
            return id;
        } finally {
            this.database.k();
        }
    }

    @Override
    public final FavoriteTrack findByPostId(final String postId) {
        final r query = r.c(1, "SELECT * FROM mic_post_saved WHERE postId = ?");
        // A null id goes through T instead of o, so the string bind never receives null.
        if (postId == null) {
            query.T(1);
        }
        else {
            query.o(1,postId);
        }
        this.database.b();
        final p_2 database = this.database;
        // Columns are looked up by name, so the mapping does not depend on the column order of the
        // table.
        Cursor cursor = e_2.e0(database,query,false);
        try {
            final int postIdIndex = e_2.R(cursor,"postId");
            final int moduleIndex = e_2.R(cursor,"module");
            final int playerIndex = e_2.R(cursor,"player");
            final int titleIndex = e_2.R(cursor,"title");
            final int dateIndex = e_2.R(cursor,"date");
            final int dateMillisIndex = e_2.R(cursor,"dateMillis");
            final int contentIndex = e_2.R(cursor,"content");
            final int formatIndex = e_2.R(cursor,"format");
            final int durationIndex = e_2.R(cursor,"duration");
            final int posterIndex = e_2.R(cursor,"poster");
            final int thumbIndex = e_2.R(cursor,"thumb");
            final int thumbFullIndex = e_2.R(cursor,"thumbFull");
            final int streamDataIndex = e_2.R(cursor,"streamData");
            final int urlIndex = e_2.R(cursor,"url");
            final int categoriesIndex = e_2.R(cursor,"categories");
            final int tagsIndex = e_2.R(cursor,"tags");
            final int badge1Index = e_2.R(cursor,"badge1");
            final int badge2Index = e_2.R(cursor,"badge2");
            final int badge3Index = e_2.R(cursor,"badge3");
            final int timestampIndex = e_2.R(cursor,"timestamp");
            // Stays null unless moveToFirst finds a row.
            FavoriteTrack favoriteTrack;
            if (cursor.moveToFirst()) {
                favoriteTrack = new FavoriteTrack();
                if (cursor.isNull(postIdIndex)) {
                    favoriteTrack.postId = null;
                }
                else {
                    favoriteTrack.postId = cursor.getString(postIdIndex);
                }
                if (cursor.isNull(moduleIndex)) {
                    favoriteTrack.module = null;
                }
                else {
                    favoriteTrack.module = cursor.getString(moduleIndex);
                }
                if (cursor.isNull(playerIndex)) {
                    favoriteTrack.player = null;
                }
                else {
                    favoriteTrack.player = cursor.getString(playerIndex);
                }
                if (cursor.isNull(titleIndex)) {
                    favoriteTrack.title = null;
                }
                else {
                    favoriteTrack.title = cursor.getString(titleIndex);
                }
                if (cursor.isNull(dateIndex)) {
                    favoriteTrack.date = null;
                }
                else {
                    favoriteTrack.date = cursor.getString(dateIndex);
                }
                // Unlike the string columns, dateMillis has no isNull check, so the field always
                // gets whatever getLong returns for the row.
                favoriteTrack.dateMillis = cursor.getLong(dateMillisIndex);
                if (cursor.isNull(contentIndex)) {
                    favoriteTrack.content = null;
                }
                else {
                    favoriteTrack.content = cursor.getString(contentIndex);
                }
                if (cursor.isNull(formatIndex)) {
                    favoriteTrack.format = null;
                }
                else {
                    favoriteTrack.format = cursor.getString(formatIndex);
                }
                if (cursor.isNull(durationIndex)) {
                    favoriteTrack.duration = null;
                }
                else {
                    favoriteTrack.duration = cursor.getString(durationIndex);
                }
                if (cursor.isNull(posterIndex)) {
                    favoriteTrack.poster = null;
                }
                else {
                    favoriteTrack.poster = cursor.getString(posterIndex);
                }
                if (cursor.isNull(thumbIndex)) {
                    favoriteTrack.thumb = null;
                }
                else {
                    favoriteTrack.thumb = cursor.getString(thumbIndex);
                }
                if (cursor.isNull(thumbFullIndex)) {
                    favoriteTrack.thumbFull = null;
                }
                else {
                    favoriteTrack.thumbFull = cursor.getString(thumbFullIndex);
                }
                if (cursor.isNull(streamDataIndex)) {
                    favoriteTrack.streamData = null;
                }
                else {
                    favoriteTrack.streamData = cursor.getString(streamDataIndex);
                }
                if (cursor.isNull(urlIndex)) {
                    favoriteTrack.url = null;
                }
                else {
                    favoriteTrack.url = cursor.getString(urlIndex);
                }
                if (cursor.isNull(categoriesIndex)) {
                    favoriteTrack.categories = null;
                }
                else {
                    favoriteTrack.categories = cursor.getString(categoriesIndex);
                }
                if (cursor.isNull(tagsIndex)) {
                    favoriteTrack.tags = null;
                }
                else {
                    favoriteTrack.tags = cursor.getString(tagsIndex);
                }
                if (cursor.isNull(badge1Index)) {
                    favoriteTrack.badge1 = null;
                }
                else {
                    favoriteTrack.badge1 = cursor.getString(badge1Index);
                }
                if (cursor.isNull(badge2Index)) {
                    favoriteTrack.badge2 = null;
                }
                else {
                    favoriteTrack.badge2 = cursor.getString(badge2Index);
                }
                if (cursor.isNull(badge3Index)) {
                    favoriteTrack.badge3 = null;
                }
                else {
                    favoriteTrack.badge3 = cursor.getString(badge3Index);
                }
                // Same as dateMillis: timestamp is read without an isNull check.
                favoriteTrack.timestamp = cursor.getLong(timestampIndex);
            }
            else {
                favoriteTrack = null;
            }
            return favoriteTrack;
        }
        finally {
            // The cursor and the query are released here even when mapping a row throws, and on
            // every return path.
            cursor.close();
            query.k();
        }
    }

    @Override
    public final int delete(final FavoriteTrack favoriteTrack) {
        this.database.b();
        this.database.c();
        try {
            final int count = this.deleteAdapter.e(favoriteTrack) + 0;
            this.database.o();
            return count;
        } finally {
            this.database.k();
        }
    }

    @Override
    public final void deleteByPostId(final String postId) {
        this.database.b();
        final f_2 statement = this.clearStatement.a();
        if (postId == null) {
            statement.T(1);
        }
        else {
            statement.o(1,postId);
        }
        this.database.c();
        try {
            // o() runs only if p() completes without throwing.
            statement.p();
            this.database.o();
        } finally {
            this.database.k();
            // Handed back after k(), and also when p() throws, so the next call to a() never finds
            // it still held.
            this.clearStatement.c(statement);
        }
    }

    @Override
    public final ArrayList getAll() {
        final String str = "SELECT * FROM mic_post_saved ORDER BY timestamp DESC";
        final r query = r.c(0,str);
        this.database.b();
        final p_2 database = this.database;
        Cursor cursor = e_2.e0(database,query,false);
        try {
            final int postIdIndex = e_2.R(cursor, "postId");
            final int moduleIndex = e_2.R(cursor, "module");
            final int playerIndex = e_2.R(cursor, "player");
            final int titleIndex = e_2.R(cursor, "title");
            final int dateIndex = e_2.R(cursor, "date");
            final int dateMillisIndex = e_2.R(cursor, "dateMillis");
            final int contentIndex = e_2.R(cursor, "content");
            final int formatIndex = e_2.R(cursor, "format");
            final int durationIndex = e_2.R(cursor, "duration");
            final int posterIndex = e_2.R(cursor, "poster");
            final int thumbIndex = e_2.R(cursor, "thumb");
            final int thumbFullIndex = e_2.R(cursor, "thumbFull");
            final int streamDataIndex = e_2.R(cursor, "streamData");
            final int urlIndex = e_2.R(cursor, "url");
            final int categoriesIndex = e_2.R(cursor, "categories");
            final int tagsIndex = e_2.R(cursor, "tags");
            final int badge1Index = e_2.R(cursor, "badge1");
            final int badge2Index = e_2.R(cursor, "badge2");
            final int badge3Index = e_2.R(cursor, "badge3");
            final int timestampIndex = e_2.R(cursor, "timestamp");
            // Sized from getCount, so the list does not grow while rows are added.
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Must map the same columns as findByPostId. Keep the two in step when the table
                // changes.
                final FavoriteTrack savedPost = new FavoriteTrack();
                if (cursor.isNull(postIdIndex)) {
                    savedPost.postId = null;
                } else {
                    savedPost.postId = cursor.getString(postIdIndex);
                }
                if (cursor.isNull(moduleIndex)) {
                    savedPost.module = null;
                } else {
                    savedPost.module = cursor.getString(moduleIndex);
                }
                if (cursor.isNull(playerIndex)) {
                    savedPost.player = null;
                } else {
                    savedPost.player = cursor.getString(playerIndex);
                }
                if (cursor.isNull(titleIndex)) {
                    savedPost.title = null;
                } else {
                    savedPost.title = cursor.getString(titleIndex);
                }
                if (cursor.isNull(dateIndex)) {
                    savedPost.date = null;
                } else {
                    savedPost.date = cursor.getString(dateIndex);
                }
                savedPost.dateMillis = cursor.getLong(dateMillisIndex);
                if (cursor.isNull(contentIndex)) {
                    savedPost.content = null;
                } else {
                    savedPost.content = cursor.getString(contentIndex);
                }
                if (cursor.isNull(formatIndex)) {
                    savedPost.format = null;
                } else {
                    savedPost.format = cursor.getString(formatIndex);
                }
                if (cursor.isNull(durationIndex)) {
                    savedPost.duration = null;
                } else {
                    savedPost.duration = cursor.getString(durationIndex);
                }
                if (cursor.isNull(posterIndex)) {
                    savedPost.poster = null;
                } else {
                    savedPost.poster = cursor.getString(posterIndex);
                }
                if (cursor.isNull(thumbIndex)) {
                    savedPost.thumb = null;
                } else {
                    savedPost.thumb = cursor.getString(thumbIndex);
                }
                if (cursor.isNull(thumbFullIndex)) {
                    savedPost.thumbFull = null;
                } else {
                    savedPost.thumbFull = cursor.getString(thumbFullIndex);
                }
                if (cursor.isNull(streamDataIndex)) {
                    savedPost.streamData = null;
                } else {
                    savedPost.streamData = cursor.getString(streamDataIndex);
                }
                if (cursor.isNull(urlIndex)) {
                    savedPost.url = null;
                } else {
                    savedPost.url = cursor.getString(urlIndex);
                }
                if (cursor.isNull(categoriesIndex)) {
                    savedPost.categories = null;
                } else {
                    savedPost.categories = cursor.getString(categoriesIndex);
                }
                if (cursor.isNull(tagsIndex)) {
                    savedPost.tags = null;
                } else {
                    savedPost.tags = cursor.getString(tagsIndex);
                }
                if (cursor.isNull(badge1Index)) {
                    savedPost.badge1 = null;
                } else {
                    savedPost.badge1 = cursor.getString(badge1Index);
                }
                if (cursor.isNull(badge2Index)) {
                    savedPost.badge2 = null;
                } else {
                    savedPost.badge2 = cursor.getString(badge2Index);
                }
                if (cursor.isNull(badge3Index)) {
                    savedPost.badge3 = null;
                } else {
                    savedPost.badge3 = cursor.getString(badge3Index);
                }
                savedPost.timestamp = cursor.getLong(timestampIndex);
                list.add(savedPost);
            }
            return list;
        } finally {
            cursor.close();
            query.k();
        }
    }

    @Override
    public final StreamPlayerActivity getAllFactory() {
        return new StreamPlayerActivity(this, r.c(0, "SELECT * FROM mic_post_saved ORDER BY timestamp DESC"));
    }
}
