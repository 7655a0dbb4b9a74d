/*
 * Stores module tabs in muv_module, using the columns SubModule declares.
 */
package modules;

import androidx.room.Entity;

@Entity(tableName = "muv_module")
public class MuvSubModule extends SubModule {
}
