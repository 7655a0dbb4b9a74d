/*
 * Adapts an Android SQLiteProgram to the ProgramBinding interface by forwarding each bind and the
 * close call to the wrapped delegate. bindDouble and bindBlob receive the value before the index
 * and reorder both for SQLiteProgram.
 */
package app.db.binding

import android.database.sqlite.SQLiteProgram
import sqlite.ProgramBinding

open class SqliteProgramBinder(@JvmField val delegate: SQLiteProgram) : ProgramBinding {
    final override fun bindNull(index: Int) = delegate.bindNull(index)

    final override fun bindLong(index: Int, value: Long) = delegate.bindLong(index, value)

    final override fun bindDouble(value: Double, index: Int) = delegate.bindDouble(index, value)

    final override fun bindString(index: Int, value: String) = delegate.bindString(index, value)

    final override fun bindBlob(bytes: ByteArray, index: Int) = delegate.bindBlob(index, bytes)

    final override fun close() = delegate.close()
}
