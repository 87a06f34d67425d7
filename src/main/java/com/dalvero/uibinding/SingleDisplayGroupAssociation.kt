/*
 * Adapts the untyped Association callbacks to typed hooks for one display group; the hooks default
 * to doing nothing, so subclasses override only what they need.
 */
package com.dalvero.uibinding

abstract class SingleDisplayGroupAssociation<T : Any>(
    protected val displayGroup: DisplayGroup<T>
) : Association {

    /**
     * The casts are unchecked because T is erased, so a wrongly typed value fails only later,
     * where it is used as T.
     */
    override fun selectionDidChange(selChange: DisplayGroup<*>.SelectionChange) {
        typedSelectionDidChange(selChange as DisplayGroup<T>.SelectionChange)
    }

    override fun objectDidChanged(obj: Any) {
        typedObjectDidChanged(obj as T)
    }

    override fun displayedObjectsDidChanged(changes: DisplayGroup<*>.ObjectsChange) {
        typedDisplayedObjectsDidChanged(changes as DisplayGroup<T>.ObjectsChange)
    }

    open fun typedSelectionDidChange(selChange: DisplayGroup<T>.SelectionChange) {

    }

    open fun typedObjectDidChanged(obj: T) {

    }

    open fun typedDisplayedObjectsDidChanged(changes: DisplayGroup<T>.ObjectsChange) {

    }
}
