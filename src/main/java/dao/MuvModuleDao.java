/*
 * Room queries over muv_module, read whole in index order or one row by id.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import modules.MuvSubModule;

@Dao
public interface MuvModuleDao {
    /**
     * Room's default conflict handling aborts on a duplicate key.
     */
    @Insert
    void insertModules(List<MuvSubModule> modules);

    @Query("SELECT * FROM muv_module ORDER BY `index`")
    List<MuvSubModule> getAll();

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM muv_module WHERE id = :id")
    MuvSubModule getModule(int id);
}
