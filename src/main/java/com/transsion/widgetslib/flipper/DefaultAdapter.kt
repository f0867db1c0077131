/*
 * Binds a list to full-size ImageViews stretched with FIT_XY, one per item, and reports taps by
 * position through an optional callback.
 */
package com.transsion.widgetslib.flipper

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

internal class DefaultAdapter<T>(val list: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: ((index: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // A listener is attached only while onItemClick is set, and it captures the position as
        // bound.
        onItemClick?.let { onItemClick -> itemView.setOnClickListener { onItemClick(position) } }
        if (itemView !is ImageView) return
        // Clearing first keeps a recycled view from showing the previous image when the item is
        // out of range or is neither a Drawable nor an Int resource id.
        itemView.setImageDrawable(null)
        if (position !in list.indices) return
        val any = list[position]
        if (any is Drawable) itemView.setImageDrawable(any)
        if (any is Int) itemView.setImageResource(any)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val imageView = ImageView(parent.context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(imageView) {}
    }
}
