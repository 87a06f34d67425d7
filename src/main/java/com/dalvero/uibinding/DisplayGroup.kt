/*
 * Holds a keyed set of objects and one optional selected key, and pushes changes to registered
 * Association listeners. Objects are replaced wholesale by setObjects or merged by updateObjects;
 * each change computes added, modified and deleted maps, drops a selection whose key vanished, and
 * then notifies listeners in a fixed order. Selection changes also run onSelectStatusChange for
 * the old and new objects before listeners hear of them.
 */
package com.dalvero.uibinding

class DisplayGroup<T>(
    private val keySelector: (T) -> String,
    private val onSelectStatusChange: (T, Boolean) -> Unit = { _, _ -> }
) {
    var selectedKey: String? = null
        private set

    private val objectsById = mutableMapOf<String, T>()

    // Returns a fresh list copy in map insertion order: setObjects reorders to the given
    // collection, while updateObjects keeps existing keys in place and appends new ones.
    fun getObjectList() = objectsById.values.toList()
    val displayedObjects get() = getObjectList()

    private val associations = mutableListOf<Association>()

    fun setObjects(objs: Collection<T>) = internalChangeObjects(objs, true)
    fun updateObjects(objs: Collection<T>) = internalChangeObjects(objs, false)

    // dont notify selection if not exists objs with selectedKey but dont delete
    private fun internalChangeObjects(objs: Collection<T>, deleteNotPresent: Boolean) {
        val prevSelectedObject = getSelectedObject()
        val prevSelectedKey = selectedKey

        val change = ObjectsChange()

        // Duplicate keys in objs collapse to the last object with that key.
        val map = objs.associateBy(keySelector)
        val keys = map.keys
        keys.forEach { if (!objectsById.containsKey(it)) change.addedObjects.put(it, map[it]!!) }
        // Every key already held counts as modified, whether or not the object actually differs.
        keys.forEach { if (objectsById.containsKey(it)) change.modifiedObjects.put(it, map[it]!!) }

        if (deleteNotPresent) {
            objectsById.keys.forEach { if (!map.containsKey(it)) change.deletedObjects.put(it, objectsById[it]!!) }
            objectsById.clear()
        }
        objectsById.putAll(map)


        // prevent select a not present object
        if (selectedKey?.let { objectsById.containsKey(it) } != true)
            // The selectionDidChange below tells the associations of this clearing.
            selectedKey = null

        // Order: objects change first, then objectDidChanged for a still-selected object, then
        // selectionDidChange only if the key changed; e.g. with b selected, setObjects([a])
        // deletes b, nulls the key and reports prevSelected b.
        associations.forEach { it.displayedObjectsDidChanged(change) }

        getSelectedObject()?.also { sel -> associations.forEach { a -> a.objectDidChanged(sel) } }

        if (prevSelectedKey != selectedKey)
            notifySelectionDidChanged(prevSelectedObject)
    }

    private fun notifySelectionDidChanged(prevSel: T?) {
        val change = SelectionChange(prevSel, if (prevSel != null) keySelector(prevSel) else null)
        associations.forEach { a -> a.selectionDidChange(change) }
    }

    // An unknown id selects nothing, and listeners are notified even when the selection did not
    // change.
    fun selectObjectWithId(id: String?) {
        val prevSelectedObject = getSelectedObject()
        selectedKey =
            if (id == null || !objectsById.containsKey(id))
                null
            else
                id
        notifySelectionDidChanged(prevSelectedObject)
    }

    fun selectObject(obj: T?) {
        if (obj == null)
            selectObjectWithId(null)
        else
            selectObjectWithId(keySelector(obj))
    }

    fun getSelectedObject(): T? =
        selectedKey?.let { objectsById[it] }

    fun clearSelection() = selectObjectWithId(null)

    fun addAssociation(assoc: Association) {
        associations.add(assoc)
    }

    fun removeAssociation(assoc: Association) {
        associations.remove(assoc)
    }


    abstract inner class Change() {
        val owner: DisplayGroup<T>
            get() = this@DisplayGroup
    }

    inner class ObjectsChange() : Change() {
        val addedObjects = mutableMapOf<String, T>()
        val modifiedObjects = mutableMapOf<String, T>()
        val deletedObjects = mutableMapOf<String, T>()
    }

    inner class SelectionChange(val prevSelected: T?, val prevSelectedKey: String?) {
        val crtSelected: T?
        val crtSelectedKey: String?

        init {
            crtSelected = getSelectedObject()
            crtSelectedKey = selectedKey

            prevSelected?.also { onSelectStatusChange(it, false) }
            crtSelected?.also { onSelectStatusChange(it, true) }
        }
    }
}
