package com.dalvero.ui

import android.widget.ImageView

class AndroidGImageView(private val imageView: ImageView) : GImageView {
    /**
     * A null image clears the view.
     */
    override fun setImage(image: GImage?) {
        imageView.setImageDrawable((image as AndroidGImage?)?.drawable)
    }
}
