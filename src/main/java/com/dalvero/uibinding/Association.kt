/*
 * Callbacks a DisplayGroup sends to its listeners; every method has an empty default, so
 * implementers override only what they need.
 */
package com.dalvero.uibinding

interface Association {
    fun displayedObjectsDidChanged(changes: DisplayGroup<*>.ObjectsChange) {
    }

    fun objectDidChanged(obj: Any) {
    }

    fun objectsDidChanged(objs: Collection<Any>) {
    }

    fun selectionDidChange(selChange: DisplayGroup<*>.SelectionChange) {
    }
}
