/*
 * Decides, for touches reaching a ViewPager2, whether the pager's parent may intercept them. On
 * ACTION_DOWN it records the start point and blocks interception. On ACTION_MOVE beyond the touch
 * slop, it hands the gesture back to the parent when the drag runs across the pager's axis or when
 * the checked child cannot scroll that way. The scroll check uses the first child of the pager's
 * parent, and nothing changes when that view cannot scroll in either direction.
 */
package com.transsion.widgetslib.flipper

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.transsion.widgetslib.widget.InterceptTouchEventHandler

import kotlin.math.abs

internal class ViewPager2InterceptTouchEvent(private val viewPager: ViewPager2) : InterceptTouchEventHandler {
    private var touchSlop = 0
    private var initialX = 0f
    private var initialY = 0f

    init {
        val configuration = ViewConfiguration.get(viewPager.context)
        touchSlop = configuration.scaledTouchSlop
    }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // A positive delta asks about scrolling toward the start (-1) and a negative one toward
        // the end (1). Orientation 0 is horizontal and 1 is vertical.
        val direction = -Math.signum(delta).toInt()
        return when (orientation) {
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> false
        }
    }

    private fun getChild(): View? {
        val parent = getParent()
        return if (parent == null || parent.childCount <= 0) null else parent.getChildAt(0)
    }

    private fun getParent(): ViewGroup? {
        val parent = viewPager.parent
        return if (parent is ViewGroup) parent else null
    }

    override fun handleInterceptTouchEvent(e: MotionEvent) {
        val orientation = viewPager.orientation
        val canBackward = canChildScroll(orientation, -1f)
        val canForward = canChildScroll(orientation, 1f)
        if (!canBackward && !canForward) return
        if (e.action == MotionEvent.ACTION_DOWN) {
            initialX = e.x
            initialY = e.y
            getParent()?.requestDisallowInterceptTouchEvent(true)
        }
        if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialX
            val dy = e.y - initialY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL
            // Movement along the pager's own axis counts half
            val scaledDx = abs(dx) * (if (isVpHorizontal) 0.5f else 1f)
            val scaledDy = abs(dy) * (if (isVpHorizontal) 1f else 0.5f)
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // True when the drag runs mostly across the pager's axis. In a horizontal pager,
                // dx = 30 and dy = 20 scale to 15 and 20, so the parent is allowed to intercept.
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    getParent()?.requestDisallowInterceptTouchEvent(false)
                } else if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                    getParent()?.requestDisallowInterceptTouchEvent(true)
                } else {
                    getParent()?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
    }


}
