/*
 * Builds the big-title toolbar views and the foot option bar items, and animates them.
 * subtitleCollapsingLayout moves the Toolbar's title and subtitle into a ConstraintLayout built by
 * createSubtitleCollapsingLayout. When the toolbar sits inside a CollapsingToolbarLayout, it also
 * calls subtitleCollapsingSettings, whose AppBarLayout offset listener shrinks the text sizes and
 * start padding as the bar scrolls. The arrow animations rotate the arrow view made there and use
 * its plain tag (0 or 1) to remember the last requested direction. createActionItem and
 * createOptItem both wrap the shared fobLayout icon-and-text row, and animSelected keeps a
 * FobAnimDelegate in the text view's keyed tag, which resetAnimTag cancels and clears.
 */
package com.transsion.widgetslib.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.transsion.widgetslib.R
import kotlin.math.min
import app.log.DebugLog

/**
 * These three lookups search the toolbar's descendants for ids that only
 * createSubtitleCollapsingLayout assigns, so they return null until subtitleCollapsingLayout has
 * added that layout.
 */
fun Toolbar.getTitleView(): TextView? = findViewById(R.id.os_big_title_tv_title)
fun Toolbar.getSubtitleView(): TextView? = findViewById(R.id.os_big_title_tv_subtitle)
fun Toolbar.getArrowView(): View? = findViewById(R.id.os_big_title_iv_arrow_down)

/**
 * create subtitle collapsing layout for toolbar adapter title/subtitle
 */
@JvmOverloads
fun Toolbar.subtitleCollapsingLayout(
    appBarLayout: AppBarLayout,
    isCollapse: Boolean = false,
    collapseIcon: Drawable? = null,
    index: Int = -1
): ViewGroup {
    // without subtitle not need to create extra collapsing layout
    if (TextUtils.isEmpty(subtitle) && !isCollapse) return this

    // Title and subtitle are read from the toolbar before they are blanked below, so the new
    // layout holds the only visible copy. An index of -1 makes addView append the layout after the
    // existing children.
    val collapsingLayout = createSubtitleCollapsingLayout(context, title, subtitle, isCollapse, collapseIcon)
    addView(collapsingLayout, index)
    // Blanking the built-in texts stops the Toolbar from drawing them next to the custom layout. A
    // second call with isCollapse false therefore finds an empty subtitle and returns the toolbar
    // itself.
    title = ""
    subtitle = ""

    val layoutParams = layoutParams
    // Only a toolbar whose layout params are CollapsingToolbarLayout params is pinned to
    // bottom-start. Only one whose parent is a CollapsingToolbarLayout also gets the scroll-driven
    // resizing; otherwise the layout keeps its initial padding and sizes.
    val collapseLayoutParams = if (layoutParams is CollapsingToolbarLayout.LayoutParams) layoutParams else null

    if (null != collapseLayoutParams) {
        var optionalCollapsingLayout: CollapsingToolbarLayout? = null
        if (parent is CollapsingToolbarLayout) {
            optionalCollapsingLayout = parent as CollapsingToolbarLayout
        }
        if (null != optionalCollapsingLayout) {
            // Adds the expanded title margin to the existing start padding, so 0 px of padding and
            // a 32 px margin give 32 px. The offset listener overwrites this padding on its first
            // callback.
            val paddingStart =
                collapsingLayout.paddingStart + optionalCollapsingLayout.expandedTitleMarginStart
            collapsingLayout.setPaddingRelative(
                paddingStart,
                collapsingLayout.paddingTop, collapsingLayout.paddingEnd, collapsingLayout.paddingBottom
            )
            subtitleCollapsingSettings(appBarLayout, optionalCollapsingLayout, collapsingLayout)
        }
        collapseLayoutParams.gravity = Gravity.START or Gravity.BOTTOM
        this.layoutParams = collapseLayoutParams
    }

    //set toolbar height
    val titleTextView = findViewById<TextView>(R.id.os_big_title_tv_title)
    val subTitleTextView = findViewById<TextView>(R.id.os_big_title_tv_subtitle)
    if (titleTextView != null && subTitleTextView != null) {
        // Runs in a post because the two text views have no measured height until a layout pass.
        // The toolbar then becomes exactly title height plus subtitle height, for example 60 + 40
        // = 100 px. This step is skipped when no subtitle view exists, which is the case when
        // isCollapse is true and the subtitle is empty.
        post {
            val toolBarLp = this.layoutParams
            if (toolBarLp != null) {
                toolBarLp.height = titleTextView.height + subTitleTextView.height
                this.layoutParams = toolBarLp
            }
        }
    }

    return collapsingLayout
}

/**
 * Duration in milliseconds, shared by both arrow rotations.
 */
private const val ARROW_ANIM_DURATION = 300L

@JvmOverloads
fun Toolbar.arrowCollapseAnim(listener: Animator.AnimatorListener? = null) {
    findViewById<View>(R.id.os_big_title_iv_arrow_down)?.let {
        // Tag 1 marks a collapse as already requested, so repeated calls return without restarting
        // the animation or replacing the listener. A view whose tag is still null passes the
        // check. The rotation goes back to 0 degrees about the X axis.
        if (it.tag == 1) return
        it.tag = 1
        it.animate().setDuration(ARROW_ANIM_DURATION).rotationX(0f).apply {
            setInterpolator(
                AnimationUtils.loadInterpolator(context, R.anim.os_interpolator_liv_item_collapse)
            )
            setListener(listener)
        }
    }
}

@JvmOverloads
fun Toolbar.arrowExpandAnim(listener: Animator.AnimatorListener? = null) {
    findViewById<View>(R.id.os_big_title_iv_arrow_down)?.let {
        // Mirrors arrowCollapseAnim using tag 0 and a 180 degree X rotation, which flips the arrow
        // vertically. Both functions rely on the view's plain tag, so any other use of that tag
        // changes their early-return checks.
        if (it.tag == 0) return
        it.tag = 0
        it.animate().setDuration(ARROW_ANIM_DURATION).rotationX(180f).apply {
            setInterpolator(
                AnimationUtils.loadInterpolator(context, R.anim.os_interpolator_liv_item_collapse)
            )
            setListener(listener)
        }
    }
}

/**
 * Each call registers one more listener on the AppBarLayout. Nothing here removes a listener, so
 * calling it twice resizes the same views twice per scroll.
 */
fun subtitleCollapsingSettings(
    appBarLayout: AppBarLayout,
    collapsingToolbarLayout: CollapsingToolbarLayout,
    subtitleCollapsingLayout: ViewGroup
) {
    val titleTextView =
        subtitleCollapsingLayout.findViewById<TextView>(R.id.os_big_title_tv_title)
    val subtitleTextView =
        subtitleCollapsingLayout.findViewById<TextView>(R.id.os_big_title_tv_subtitle)
    val collapsingToolbarLayoutMargin =
        subtitleCollapsingLayout.resources.getDimensionPixelOffset(R.dimen.os_actionbar_title).toFloat()
    val collapsingToolbarLayoutTextSize =
        subtitleCollapsingLayout.resources.getDimensionPixelOffset(R.dimen.os_expanded_title)
            .toFloat()
    // Ratio of the action bar title size to the expanded size, applied to the title size to get
    // the subtitle size. For example, 20 px and 30 px give 0.667, so a fully expanded subtitle is
    // 20 px. The offset below, 30 - 20 = 10 px, is how much the title shrinks over a full
    // collapse.
    val scale =
        (subtitleCollapsingLayout.resources.getDimensionPixelOffset(R.dimen.os_actionbar_title) * 1.0F
                / collapsingToolbarLayoutTextSize)
    val clts =
        collapsingToolbarLayout.expandedTitleMarginStart
    val offset = collapsingToolbarLayoutTextSize - collapsingToolbarLayoutMargin;
    appBarLayout.addOnOffsetChangedListener { AppBarLayout, verticalOffset ->
        AppBarLayout.totalScrollRange.let { totalScrollRange ->
            if (totalScrollRange > 0) {
                // The ratio is 0 when fully expanded and 1 when verticalOffset reaches
                // -totalScrollRange. With the sizes above, a range of 200 and an offset of -100
                // give ratio 0.5, textSize 25 px, subTextSize about 16.7 px and paddingStart of
                // half of clts. The min on textSize only bites when offset is negative, and it
                // keeps the title from growing past its expanded size.
                val ratio = (1.0F * Math.abs(verticalOffset.toDouble()) / totalScrollRange).toFloat()
                val textSize =
                    min((collapsingToolbarLayoutTextSize - offset * ratio).toDouble(), collapsingToolbarLayoutTextSize.toDouble())
                        .toFloat()
                val subTextSize = scale * textSize;
                val paddingStart = min(clts - clts * ratio, clts.toFloat()).toInt()
                DebugLog.debug("SubtitleCollapsingLayout", "verticalOffset:$verticalOffset, totalScrollRange: $totalScrollRange, ratio: $ratio, textSize: $textSize, subtextSize: $subTextSize, paddingStart: $paddingStart")
                subtitleCollapsingLayout.setPaddingRelative(
                    paddingStart,
                    subtitleCollapsingLayout.paddingTop,
                    subtitleCollapsingLayout.paddingEnd,
                    subtitleCollapsingLayout.paddingBottom
                )
                titleTextView?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    textSize
                )
                subtitleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize)
            }
        }
    }
}

/**
 * Always returns the root ConstraintLayout. The ?.run chain only decides what is added: an empty
 * title leaves the root empty, and a subtitle view is added only when both title and subtitle are
 * non-empty.
 */
fun createSubtitleCollapsingLayout(
    context: Context,
    title: CharSequence,
    subTitle: CharSequence? = "",
    isCollapse: Boolean = false,
    collapseIcon: Drawable? = null
): ViewGroup {
    val root =
        ConstraintLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            )
        }
    (if (!TextUtils.isEmpty(title)) root else null)?.run {
        val isVisibleSubTitle = !TextUtils.isEmpty(subTitle)
        val titleId = R.id.os_big_title_tv_title
        TextView(context).apply {
            id = titleId
            setMaxLines(1)
            ellipsize = TextUtils.TruncateAt.END
            setTextAppearance(R.style.OSExpandedTitleTextAppearanceHios)
            text = title
            // Without collapse, width 0 stretches the title between parent start and end. With
            // collapse, the title wraps its content in a packed chain with the arrow. Bias 0 keeps
            // that pair at the start, and constrainedWidth makes a long title ellipsize instead of
            // pushing the arrow out.
            val lp = ConstraintLayout.LayoutParams(
                if (isCollapse) ViewGroup.LayoutParams.WRAP_CONTENT else 0,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            if (isCollapse) {
                lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                lp.constrainedWidth = true
                lp.horizontalBias = 0f
                lp.endToStart = R.id.os_big_title_iv_arrow_down
            } else {
                lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            // Alone, the title is pinned to both parent edges. With a subtitle, it heads a packed
            // vertical chain so the two lines stay together.
            if (!isVisibleSubTitle) {
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                lp.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                lp.bottomToTop = R.id.os_big_title_tv_subtitle
            }
            addView(this, lp)
        }
        // The arrow exists only when isCollapse is true. The library's default arrow drawable is
        // used when no icon is given.
        var realCollapseIcon: Drawable?
        if (isCollapse) {
            realCollapseIcon = collapseIcon
            if (null == realCollapseIcon) {
                realCollapseIcon = ContextCompat.getDrawable(context, R.drawable.os_big_title_arrow_down)
            }
        } else {
            realCollapseIcon = null
        }
        if (null != realCollapseIcon) {
            ImageView(context).apply {
                id = R.id.os_big_title_iv_arrow_down
                setImageDrawable(realCollapseIcon)
                val lp = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Top and bottom are constrained to the title, which centers the arrow on the
                    // title line just after its end.
                    startToEnd = titleId
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = titleId
                    bottomToBottom = titleId
                }
                addView(this, lp)
            }
        }
        // Returning null ends the chain here, so no subtitle view is created when the subtitle is
        // empty.
        if (isVisibleSubTitle) {
            root
        } else null
    }?.run {
        TextView(context).apply {
            id = R.id.os_big_title_tv_subtitle
            setMaxLines(2)
            ellipsize = TextUtils.TruncateAt.END
            setTextAppearance(R.style.OsToolBarSecondaryTitleCompat)
            text = subTitle
            // Width 0 spans from the title's start to the parent's end, so the subtitle's left
            // edge lines up with the title's. It may wrap to two lines.
            val lp = ConstraintLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.startToStart = R.id.os_big_title_tv_title
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToBottom = R.id.os_big_title_tv_title
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            addView(this, lp)
        }
        root
    }
    return root
}

/**
 * Weight 1 with width 0 gives each item an equal share of a horizontal LinearLayout parent, and
 * the single fob row is centered inside it.
 */
fun createActionItem(context: Context): View {
    return LinearLayout(context).run {
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F)
        gravity = Gravity.CENTER
        orientation = LinearLayout.VERTICAL
        addView(fobLayout(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this
    }
}

/**
 * Stacks four children in a RelativeLayout: a centered icon-sized Space as an anchor, a full-size
 * press overlay, the centered fob row and a red-point ViewStub. The Space has the same size and
 * center as the icon, so anchoring the stub to it places the dot at the icon's top-end corner.
 */
fun createOptItem(context: Context): View {
    return RelativeLayout(context).run {
        id = R.id.os_foot_opt_bar_item_root_layout
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F)
        val res = resources
        val space = Space(context).apply {
            id = R.id.os_foot_opt_space
        }
        val dimension = res.getDimensionPixelOffset(R.dimen.os_foot_bar_item_icon_size)
        val relativeLayoutParams = RelativeLayout.LayoutParams(dimension, dimension)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(space, relativeLayoutParams)

        val displayMetrics: DisplayMetrics = res.displayMetrics
        val v = View(context).apply {
            id = R.id.os_foot_opt_press
            // Alpha 0 keeps the press overlay invisible until other code changes its alpha.
            this.alpha = 0F
        }

        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The overlay is inset by the same safe inset on both sides.
        layoutParams.marginStart = res.getDimensionPixelSize(R.dimen.os_foot_bar_item_safe_inset)
        layoutParams.marginEnd = layoutParams.marginStart
        addView(
            v,
            layoutParams
        )

        val fobLayout = fobLayout(context);
        val rlp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(fobLayout, rlp)
        // The red-point layout is inflated only when the stub is inflated, so it adds no views
        // until then.
        val stub = ViewStub(context)
        stub.id = R.id.os_stub_fpb_red_point
        stub.layoutResource = R.layout.os_foot_opt_bar_item_red_point
        val redDotLayoutParam = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Converts -2 dp to pixels, for example -6 px at density 3.0, and toInt truncates toward
        // zero. The same value becomes the top margin, so the dot overlaps the icon corner in both
        // directions.
        redDotLayoutParam.marginStart = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            -2F, displayMetrics
        ).toInt()

        redDotLayoutParam.topMargin = redDotLayoutParam.marginStart
        redDotLayoutParam.addRule(RelativeLayout.ALIGN_TOP, R.id.os_foot_opt_space)
        redDotLayoutParam.addRule(RelativeLayout.END_OF, R.id.os_foot_opt_space)
        addView(stub, redDotLayoutParam)

        this
    }
}

/**
 * Builds a row of icon and text, horizontal by LinearLayout default and centered, with equal start
 * and end padding. Callers find the parts by the ids set here.
 */
private fun fobLayout(context: Context): View {
    return LinearLayout(context).run {
        id = R.id.os_fob_layout
        gravity = Gravity.CENTER
        val dimensionPixelOffset =
            resources.getDimensionPixelOffset(R.dimen.os_foot_bar_item_text_start_end_padding)
        setPadding(dimensionPixelOffset, 0, dimensionPixelOffset, 0)
        val icon = OSMaskImageView(context).also {
            it.id = R.id.os_foot_opt_bar_item_icon
            val d = it.resources.getDimensionPixelOffset(R.dimen.os_foot_bar_item_icon_size)
            it.layoutParams = LinearLayout.LayoutParams(d, d)
        }
        addView(icon)

        val txt = TextView(context).apply {
            //item text
            id = R.id.os_foot_opt_bar_item_text
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    val d = resources.getDimensionPixelOffset(R.dimen.os_foot_bar_item_text_paddingTop)
                    // The single top-padding dimension is applied as the margin on all four sides
                    // of the text.
                    it.setMargins(d, d, d, d)
                }
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            maxLines = 1
            minHeight = resources.getDimensionPixelOffset(R.dimen.os_foot_bar_item_text_height)
            setTextColor(ContextCompat.getColor(context, R.color.os_foot_action_bar_text_color))
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.os_foot_bar_item_text_size)
            )
        }
        addView(txt)
        this
    }
}
/**
 * Because the safe cast yields null for any other tag, the run step executes only when the tag
 * held a FobAnimDelegate. Clearing the tag makes the next animSelected build a fresh animator that
 * captures the current colors.
 */
fun TextView.resetAnimTag() {
    (getTag(R.id.os_foot_opt_bar_item_text) as? FobAnimDelegate)?.apply {
        if (isRunning()) {
            cancel()
        }
    }?.run {
        setTag(R.id.os_foot_opt_bar_item_text, null)
    }
}

fun TextView.animSelected() {
    // Both colors are read from the current ColorStateList, and gray and opaque blue are the
    // fallbacks when no entry matches. The end listener keeps the pair captured on the call that
    // created the delegate, not the pair from later calls.
    val normalColor = this.textColors.getColorForState(intArrayOf(), Color.GRAY)
    val selectedColor =
        this.textColors.getColorForState(
            intArrayOf(android.R.attr.state_selected),
            0xFF0000FF.toInt()
        )
    if (getTag(R.id.os_foot_opt_bar_item_text) == null) {
        //create animator
        val colorAnimator: ObjectAnimator =
            ObjectAnimator
                .ofArgb(this, "textColor", *intArrayOf(0, 0x0000))
                .also {
                    it.interpolator = PathInterpolator(0.2F, 0F, 0.1F, 1F)
                }
        val maskDelegate = FobAnimDelegate(
            colorAnimator
        )
        colorAnimator.addListener(object :
            AnimatorListenerAdapter() {
            // At the end the selection flips unless the run was reversed, because a reversed run
            // returns to its starting color. For example, an unselected view animates normal to
            // selected and ends with isSelected true. A ColorStateList then replaces the single
            // animated color so the state-driven colors apply again.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                this@animSelected.isSelected =
                    if (maskDelegate.isReversed()) this@animSelected.isSelected else !this@animSelected.isSelected
                maskDelegate.setReversed(false)
                // Order matters: the selected entry must come first, because the empty state set
                // matches every state and catches whatever is left.
                val states = Array(2) {
                    when (it) {
                        0 -> intArrayOf(android.R.attr.state_selected)
                        else -> intArrayOf()
                    }
                }

                this@animSelected.setTextColor(
                    ColorStateList(
                        states, intArrayOf(selectedColor, normalColor)
                    )
                )
            }
        })
        this.setTag(R.id.os_foot_opt_bar_item_text, maskDelegate)
    }

    with(this.getTag(R.id.os_foot_opt_bar_item_text)) {
        if (this is FobAnimDelegate) {
            // A call while the animation runs reverses it instead of restarting it. The end
            // listener then reads isReversed to leave the selection unchanged.
            if (isRunning()) {
                reverse()
            } else {
                if (this@animSelected.isSelected) {
                    animator.setIntValues(selectedColor, normalColor)
                } else {
                    animator.setIntValues(normalColor, selectedColor)
                }
                animator.start()
            }

        } else {
            // When the tag holds something other than a FobAnimDelegate, the selection toggles at
            // once with no animation.
            this@animSelected.isSelected = !this@animSelected.isSelected
        }
    }
}
