/*
 * Builds the page indicator for a FlipperLayout, with one opaque circular dot per adapter item
 * that jumps to its page on tap. It also adds a page-change helper that does nothing during a fake
 * drag.
 */
package com.transsion.widgetslib.flipper

import android.graphics.Outline
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewStub
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.transsion.widgetslib.R
import com.transsion.widgetslib.util.Utils

fun FlipperLayout.inflateLayoutDot(): ViewGroup {
    // Masking to the low 24 bits and or-ing in 0xFF000000 forces full alpha, so 0x80112233 becomes
    // 0xFF112233.
    val colorInt = (Utils.getAttrColor(context, R.attr.os_comp_color_page_focus, R.color.os_comp_color_page_focus_hios) and 0x00FFFFFF) or -0x1000000
    val view = findViewById<ViewStub>(R.id.stubDots).inflate()
    val layoutDot = view as ViewGroup
    // With no adapter set, no dots are added and the inflated container is returned empty.
    viewPager.adapter?.itemCount?.let {
        val tabSize = layoutDot.resources.getDimensionPixelOffset(R.dimen.os_spring_page_marker_radius) * 2
        val tabMargin = layoutDot.resources.getDimensionPixelOffset(R.dimen.os_flipper_layout_circle_indicator_margin_lr)
        repeat(it) { index ->
            val view = ImageView(layoutDot.context)
            view.background = ColorDrawable(colorInt)
            view.setOnClickListener { viewPager.setCurrentItemSafety(index) }
            // In cyclic mode the first and last dots are GONE, so they take no space and cannot be
            // tapped.
            if (isCyclic && (index == 0 || index == it - 1)) {
                view.visibility = View.GONE
            }
            view.clipToOutline = true
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The larger half-side is the radius, so a 20x20 dot gets radius 10 and is
                    // clipped to a full circle. API 30 and later use a path outline, and earlier
                    // levels use a rounded rectangle.
                    val radius = maxOf(view.width / 2f, view.height / 2f)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val path = Path()
                        path.addCircle(view.width / 2f, view.height / 2f, radius, Path.Direction.CCW)
                        outline.setPath(path)
                    } else {
                        outline.setRoundRect(0, 0, view.width, view.height, radius)
                    }
                }

            }
            val lp = ViewGroup.MarginLayoutParams(tabSize, tabSize)
            lp.marginStart = tabMargin
            lp.marginEnd = lp.marginStart
            layoutDot.addView(view, index, lp)
        }
    }
    return layoutDot
}

fun ViewPager2.setCurrentItemSafety(item: Int, smoothPage: Boolean = true) {
    // ViewPager2 throws IllegalStateException if the current item changes while fake dragging, so
    // the call is skipped instead.
    if (isFakeDragging) return
    setCurrentItem(item, smoothPage)
}
