/*
 * Keeps an image view showing the getter's image for the selected object, or noSelectionImage when
 * the selection is empty.
 */
package com.dalvero.uibinding

import com.dalvero.ui.GImage
import com.dalvero.ui.GImageView

class ImageViewAssociation<T : Any>(
    dg: DisplayGroup<T>,
    private val imageView: GImageView,
    private val noSelectionImage: GImage? = null,
    private val getter: (T) -> GImage
) : SingleDisplayGroupAssociation<T>(dg) {

    override fun typedSelectionDidChange(selChange: DisplayGroup<T>.SelectionChange) {
        imageView.setImage(
            selChange.crtSelected?.let { getter(it) } ?: noSelectionImage
        )
    }

    /**
     * Refreshes from the changed object directly, without checking that it is the selected one.
     */
    override fun typedObjectDidChanged(obj: T) =
        imageView.setImage(getter(obj))

}
