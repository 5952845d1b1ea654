/*
 * Provides two view helpers: one recolors a Snackbar's message and returns it for chaining, and
 * the other loads an image URL with a placeholder.
 */
@file:JvmName("ExtensionKt")

package com.talneria.driver

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

fun Snackbar.setTextColor(color: Int): Snackbar {
    val snackbarTextId = com.google.android.material.R.id.snackbar_text
    val textView = view.findViewById<TextView>(snackbarTextId)
    textView.setTextColor(color)
    return this
}

/**
 * The receiver supplies only the context, and the image goes into img, which need not be the
 * receiver.
 */
fun ImageView.setImgUrl(img: ImageView, imgUrl: String) {
    Glide.with(this.context).load(imgUrl).placeholder(this.context.getDrawable(R.drawable.doc_placeholder)).into(img)
}
