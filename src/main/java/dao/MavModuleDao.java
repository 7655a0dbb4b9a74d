package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import modules.SubModule;

@Dao
public interface MavModuleDao {
    @Insert
    void insertModules(List<SubModule> modules);

    @Query("SELECT * FROM mav_module WHERE type = :type ORDER BY `index`")
    List<SubModule> getByType(String type);

    @Query("SELECT * FROM mav_module ORDER BY `index`")
    List<SubModule> getAll();

    @Query("SELECT * FROM mav_module WHERE id = :id")
    SubModule getById(int id);
}
