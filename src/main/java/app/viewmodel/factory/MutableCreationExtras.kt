/*
 * Starts with a copy of the given extras' entries, none by default.
 */
package app.viewmodel.factory

class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty) : CreationExtras() {

    init {
        map.putAll(initialExtras.map)
    }
}
