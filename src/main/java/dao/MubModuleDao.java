/*
 * Room queries over mub_module, read whole in index order or one row by id.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import modules.MubSubModule;

@Dao
public interface MubModuleDao {
    /**
     * Room's default conflict handling aborts on a duplicate key.
     */
    @Insert
    void insertModules(List<MubSubModule> modules);

    @Query("SELECT * FROM mub_module ORDER BY `index`")
    List<MubSubModule> getAll();

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM mub_module WHERE id = :id")
    MubSubModule getByModuleId(int id);
}
