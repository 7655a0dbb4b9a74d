/*
 * Stores module tabs in mub_module, using the columns SubModule declares.
 */
package modules;

import androidx.room.Entity;

@Entity(tableName = "mub_module")
public class MubSubModule extends SubModule {
}
