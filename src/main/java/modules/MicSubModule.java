/*
 * Stores module tabs in mic_module, using the columns SubModule declares.
 */
package modules;

import androidx.room.Entity;

@Entity(tableName = "mic_module")
public class MicSubModule extends SubModule {
}
