/*
 * Snackbar-style popup built on a non-modal, non-focusable Dialog placed at the bottom of the
 * screen. makeText dismisses the previous instance, wraps a new OSSnackbarDialog and records the
 * new wrapper as current, so only one is tracked at a time. When constructed, the dialog sets its
 * position and widths from orientation, navigation mode and screen size. show posts a delayed
 * dismiss after showDuration milliseconds, and dismiss clears the tracked instance and cancels
 * that pending callback.
 */
package com.transsion.widgetslib.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.annotation.StyleRes

import com.transsion.widgetslib.R
import com.transsion.widgetslib.util.Utils

import java.lang.ref.WeakReference

import app.log.DebugLog

class OSSnackbar {

    /**
     * Null until makeText assigns it, and each wrapper method does nothing while it is null.
     */
    var mDialog: OSSnackbarDialog? = null

    fun setAction(@StringRes id: Int, listener: View.OnClickListener?): OSSnackbar {
        // Resolving the string needs the dialog's context, so without a dialog only a warning is
        // logged and the chain continues.
        val context = mDialog?.context
        if (context != null) {
            setAction(context.getText(id), listener)
        } else {
            DebugLog.warn("OSSnackbar", "object recycled")
        }
        return this
    }

    fun setAction(text: CharSequence, listener: View.OnClickListener?): OSSnackbar {
        // An empty text or a null listener hides the button instead; see setButtonVisible.
        mDialog?.setButtonVisible(text, listener)
        return this
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    fun show() {
        mDialog?.show()
    }

    class OSSnackbarDialog(
        context: Context, @StyleRes themeResId: Int, val showDuration: Int
    ) : Dialog(
        context, themeResId
    ) {

        val mTextView: TextView by lazy { findViewById(R.id.mbMessage) }
        private val mButton: Button by lazy { findViewById(R.id.btn) }
        private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
        private val mDelayDismissRunnable: DelayDismissRunnable by lazy {
            DelayDismissRunnable(
                this
            )
        }

        init {
            window?.apply {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the window behind it,
                // and FLAG_NOT_FOCUSABLE stops the popup from taking key focus.
                setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
                setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                setGravity(Gravity.BOTTOM)

                var margin: Float
                val res = context.resources
                // Picks one of four bottom margins: landscape on a non-large screen versus every
                // other case, each split by gesture versus button navigation. The chosen dimension
                // becomes the window's y offset from the bottom.
                if (res.configuration.orientation != Configuration.ORIENTATION_PORTRAIT && !Utils.isLargeScreen(
                        context
                    )
                ) {
                    margin = if (Utils.isGestureNavigationBarOn(context)) {
                        res.getDimension(
                            R.dimen.os_snack_bar_landscape_bottom_margin
                        )
                    } else {
                        res.getDimension(
                            R.dimen.os_snack_bar_landscape_button_navigation_bottom_margin
                        )
                    }

                } else {
                    if (Utils.isGestureNavigationBarOn(context)) res.getDimension(
                        R.dimen.os_snack_bar_portrait_bottom_margin
                    ).also {
                        margin = it
                    } else {
                        res.getDimension(
                            R.dimen.os_snack_bar_portrait_button_navigation_bottom_margin
                        ).also { margin = it }
                    }
                }
                attributes.y = margin.toInt()
            }

            setContentView(R.layout.ossnackbar_layout)
            val res = context.resources
            // 大屏下按屏幕宽度限制文本和按钮的最大宽度
            if (Utils.isLargeScreen(context) && (!Utils.isInMultiWindowMode(context) || Utils.isActivityEmbedded(
                    context
                ))
            ) {
                // On a pad-type device in landscape, the real screen height is used as the width
                // basis; otherwise the display's pixel width is used.
                val screenWidth = if (Utils.isRefsPadValue(context) && Utils.isScreenLandscape(
                        context
                    )
                ) Utils.getRealScreenHeight(
                    context
                ) else res.displayMetrics.widthPixels
                // One third of the weighted width minus 18dp. For example, a width of 1600px, a
                // weight of 0.5 and 18dp = 36px give (800 - 36) / 3 = 254, so the text may span
                // 508px and the button 254px.
                val maxTextWidth =
                    ((screenWidth * Utils.getFloatValue(
                        context, R.dimen.os_pop_tip_slide_width_weight
                    ) - Utils.dp2px(
                        context, 18
                    )) / 3).toInt()
                mTextView.maxWidth = maxTextWidth * 2
                mButton.maxWidth = maxTextWidth
            } else if (res.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                mTextView.maxWidth =
                    res.getDimension(R.dimen.os_snack_bar_landscape_textview_max_width).toInt()
                mButton.maxWidth =
                    res.getDimension(R.dimen.os_snack_bar_landscape_button_max_width).toInt()
            }
            // 限制字体大小
            mTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mTextView.textSize.coerceAtMost(LIMIT_TEXTVIEW_FONT_MAX_PX_SIZE)
            )
            // The button gets the same clamp at 54px: a 60px label becomes 54px, and smaller sizes
            // stay unchanged.
            mButton.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mButton.textSize.coerceAtMost(LIMIT_BUTTON_FONT_MAX_PX_SIZE)
            )
        }

        class DelayDismissRunnable(osSnackBarDialog: OSSnackbarDialog) : Runnable {
            /**
             * Held weakly, so the posted runnable alone does not keep the dialog reachable; once
             * the dialog is collected, run does nothing.
             */
            private val mWRDialog: WeakReference<OSSnackbarDialog> = WeakReference(osSnackBarDialog)

            override fun run() {
                //延时结束后，尝试去dismiss该dialog
                val dialog: Dialog? = mWRDialog.get()
                if (dialog != null && dialog.isShowing) {
                    val window = dialog.window
                    //页面未销毁的情况下，移除dialog
                    if (window != null && null != window.decorView && null != window.decorView.windowToken) {
                        dialog.dismiss()
                    }
                }
            }
        }

        override fun dismiss() {
            // Clears the companion's tracked instance even when the window is already gone, so a
            // later makeText will not dismiss this one again.
            mOSSnackbar = null
            if (isShowing) {
                val window = window
                //页面未销毁的情况下，移除dialog
                if (window != null && null != window.decorView && null != window.decorView.windowToken) {
                    super.dismiss()
                }
            }
            // The pending auto-dismiss is cancelled on every call, including a manual dismiss or
            // one triggered by the button.
            if (mHandler.hasCallbacks(mDelayDismissRunnable)) {
                mHandler.removeCallbacks(mDelayDismissRunnable)
            }
        }

        fun setButtonVisible(sequence: CharSequence?, listener: View.OnClickListener?) {
            // A null or empty label, or a null listener, hides the button and removes its click
            // handler.
            if (TextUtils.isEmpty(sequence) || listener == null) {
                mButton.visibility = View.GONE
                mButton.setOnClickListener(null)
            } else {
                mButton.visibility = View.VISIBLE
                mButton.text = sequence
                // Wraps the listener so that a click runs it and then dismisses the snackbar.
                mButton.setOnClickListener {
                    listener.onClick(it)
                    dismiss()
                }

            }
        }

        fun setMessage(message: CharSequence) {
            mTextView.text = message
        }

        public override fun show() {
            super.show()
            // Starts the auto-dismiss timer each time the dialog is shown; for example,
            // LENGTH_SHORT dismisses it about 2000ms later.
            mHandler.postDelayed(mDelayDismissRunnable, showDuration.toLong())
        }
    }

    companion object {
        const val LENGTH_SHORT = 2000
        const val LENGTH_LONG = 3500
        /**
         * The most recently created snackbar, shared by all callers and cleared when its dialog is
         * dismissed.
         */
        var mOSSnackbar: OSSnackbar? = null

        //限制文字字体的最大大小
        const val LIMIT_TEXTVIEW_FONT_MAX_PX_SIZE = 49f
        const val LIMIT_BUTTON_FONT_MAX_PX_SIZE = 54f

        @JvmStatic
        fun makeText(context: Context, @StringRes id: Int, duration: Int): OSSnackbar {
            return makeText(context, context.resources.getString(id), duration)
        }

        @JvmStatic
        fun makeText(context: Context, message: CharSequence): OSSnackbar {
            return makeText(context, message, LENGTH_SHORT)
        }

        /**
         * Synchronized so that concurrent callers cannot interleave dismissing the old instance
         * with registering the new one.
         */
        @JvmStatic
        @Synchronized
        fun makeText(
            context: Context, message: CharSequence, duration: Int
        ): OSSnackbar {
            // Dismissing the previous snackbar also sets this field to null through
            // OSSnackbarDialog.dismiss, before the field is replaced below.
            mOSSnackbar?.dismiss()
            return OSSnackbar().apply {
                this.mDialog = OSSnackbarDialog(context, R.style.OSSnackBarStyle, duration).apply {
                    setMessage(message)
                }
                this@Companion.mOSSnackbar = this
            }
        }
    }
}
