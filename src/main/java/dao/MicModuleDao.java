/*
 * Room queries over mic_module, read whole in index order or one row by id.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import modules.MicSubModule;

@Dao
public interface MicModuleDao {
    /**
     * Room's default conflict handling aborts on a duplicate key.
     */
    @Insert
    void insertModules(List<MicSubModule> modules);

    @Query("SELECT * FROM mic_module ORDER BY `index`")
    List<MicSubModule> getAll();

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM mic_module WHERE id = :id")
    MicSubModule getById(int id);
}
