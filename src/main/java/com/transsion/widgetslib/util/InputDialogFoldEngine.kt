/*
 * Lifts an input dialog's window above the soft keyboard when a foldable sits half-open in
 * tabletop posture, and slides it back when the keyboard hides. Fold posture comes from a
 * reflective query in onShow and from WindowInfoTracker layout updates received while the host
 * activity is started; both write mIsPhoneHangOnStatus. Keyboard events from
 * InputDialogInputManager call adaptPosition or revertBack, which animate attributes.y toward the
 * manager's offset or back to zero. The window is held weakly, so every step goes through
 * flexWindow and does nothing once the window is gone. onShow registers lifecycle callbacks that
 * release must unregister.
 */
package com.transsion.widgetslib.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.util.Consumer
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import common.ThreadPools
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * Owns the enter and exit animators and the fold state; all window writes go through LayoutParams
 * reassignment.
 */
@RequiresApi(Build.VERSION_CODES.R)
class InputDialogFoldEngine(window: Window) : ActivityLifecycleCallbacksAdapter() {
    /**
     * Layout updates run inline on the tracker's delivery thread, so they are posted here to apply
     * window changes on the window's main looper.
     */
    private val mHandler: Handler = Handler(window.context.mainLooper)
    private var mEnterValueAnimator: ValueAnimator? = null
    private var mExitValueAnimator: ValueAnimator? = null
    /**
     * Weak so the engine does not keep the window alive; the window getter returns null after
     * collection.
     */
    private val mWindowWeakR: WeakReference<Window> = WeakReference(window)
    /**
     * True in tabletop posture; whichever of setCurrentState or decideHungStatus ran last decides
     * the value.
     */
    private var mIsPhoneHangOnStatus: Boolean = false
    /**
     * Set by the lifecycle callbacks; while true the keyboard listener ignores show and hide
     * events.
     */
    internal var mParentStopped = false

    private val window: Window?
        get() = mWindowWeakR.get()

    private val mLayoutStateChangeCallback = Consumer { newLayoutInfo: WindowLayoutInfo ->
        mHandler.post {
            // Only the first display feature is read; if it is absent or not a FoldingFeature, the
            // update is ignored.
            val foldingFeature =
                newLayoutInfo.displayFeatures.firstOrNull() as? FoldingFeature

            foldingFeature?.also {
                decideHungStatus(it)

                flexWindow myWindow@{ window ->
                    window.flexWindowInsets insets@{ _ ->
                        val visible: Boolean =
                            isVisible(WindowInsetsCompat.Type.ime())

                        // In normal status the window lets the system fit it to IME insets again,
                        // with y reset to 0; reassigning attributes is what applies the edited
                        // LayoutParams.
                        if (isNormalStatus(window)) {
                            cancelAnimation()
                            if ((window.attributes.fitInsetsTypes and WindowInsets.Type.ime()) == 0) {
                                window.attributes.fitInsetsTypes =
                                    window.attributes.fitInsetsTypes or WindowInsets.Type.ime()
                                window.attributes.y = 0
                                window.attributes = window.attributes
                            }
                        } else if ((window.attributes.fitInsetsTypes and WindowInsets.Type.ime()) > 0) {
                            window.attributes.fitInsetsTypes =
                                window.attributes.fitInsetsTypes and WindowInsets.Type.ime()
                                    .inv()
                            if (visible) {
                                window.attributes.y =
                                    Utils.getRealScreenHeight(window.context) / 2
                            }
                            window.attributes = window.attributes
                        }
                        ThreadPools.log("WindowInsets.Type.ime().inv() = ${WindowInsets.Type.ime().inv()} attributes.fitInsetsTypes = ${window.attributes.fitInsetsTypes} attributesTemp.y = ${window.attributes.y} visible = $visible")

                        if (isNormalStatus(window)) {
                            return@insets
                        }

                        // Animates only for a positive offset, a visible keyboard and a keyboard
                        // that is not mid-transition.
                        if (shouldAdapt() && visible && !softInputStatusChanged()) {
                            adaptPosition()
                        }
                    }
                }
            }

        }
    }

    internal fun isPhoneHungOnStatus(): Boolean {
        return mIsPhoneHangOnStatus
    }

    //动画将窗口移动到输入法偏移位置
    internal fun adaptPosition() {
        if (mEnterValueAnimator != null && mEnterValueAnimator!!.isRunning) {
            return
        }
        if (mExitValueAnimator != null && mExitValueAnimator!!.isRunning) {
            mExitValueAnimator?.cancel()
        }

        flexWindow myWindow@{ window ->
            if (window.attributes.y == mInputDialogInputManager.mOffset) {
                return@myWindow
            }

            ThreadPools.log("adaptPosition: mBuilder.dialog.getWindow().getAttributes().width = ${window.attributes.height} y = ${window.attributes.y}  mOffset = ${mInputDialogInputManager.mOffset} windowHeight = ${mInputDialogInputManager.mWindowHeight}")
            // For example y = 0 and mOffset = 600 animate 0 to 600 over ENTER_DURATION.
            mEnterValueAnimator = ValueAnimator.ofInt(
                window.attributes.y,
                mInputDialogInputManager.mOffset
            )

            mEnterValueAnimator?.apply {
                duration = ENTER_DURATION
                interpolator = FastOutSlowInInterpolator()
                // Each frame writes y and reassigns attributes; frames after the window is
                // collected do nothing.
                addUpdateListener { _ ->
                    flexWindow {
                        val animatedValue = animatedValue as Int
                        ThreadPools.log("adaptPosition : animatedValue = $animatedValue attributes.y = ${it.attributes.y}")
                        it.attributes.y = animatedValue
                        it.apply {
                            attributes = it.attributes
                        }
                    }
                }
                start()
            }
        }
    }

    /**
     * Stops both animators so a later switch to normal status or release leaves no frame rewriting
     * y.
     */
    internal fun cancelAnimation() {
        if (mEnterValueAnimator != null && mEnterValueAnimator!!.isRunning) {
            mEnterValueAnimator?.cancel()
        }
        if (mExitValueAnimator != null && mExitValueAnimator!!.isRunning) {
            mExitValueAnimator?.cancel()
        }
    }

    internal fun softInputStatusChanged(): Boolean = mInputDialogInputManager.mIsSoftInputStatusInChanging

    /**
     * 动画恢复到原位置
     */
    internal fun revertBack() {
        if (mExitValueAnimator != null && mExitValueAnimator!!.isRunning) {
            return
        }

        flexWindow listener@{ window ->
            if (window.attributes.y == 0) {
                return@listener
            }
            mExitValueAnimator = ValueAnimator.ofInt(window.attributes.y, 0)

            mExitValueAnimator?.apply {
                duration = EXIT_DURATION
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener { _ ->
                    flexWindow {
                        val animatedValue = animatedValue as Int
                        ThreadPools.log("revertBack: animatedValue = $animatedValue attributes.y = ${it.attributes.y}")
                        it.attributes.y = animatedValue
                        it.apply {
                            attributes = it.attributes
                        }
                    }
                }
                start()
            }
        }

    }

    /**
     * Reads the fold state by reflection: the static get(Context) returns a manager whose
     * getCurrentFoldState result is compared with the STATE_HALF_OPEN constant.
     */
    private fun setCurrentState(window: Window) {
        try {
            //尝试获取类: FoldableDeviceManager
            val foldableDeviceManagerClass =
                Class.forName("com.transsion.flamboyant.FoldableDeviceManager")

            //尝试获取方法：getCurrentFoldState
            val foldableDeviceManagerGetMethod =
                foldableDeviceManagerClass.getMethod("get", Context::class.java)

            val foldableDeviceGetCurrentFoldStateMethod =
                foldableDeviceManagerClass.getMethod("getCurrentFoldState")

            //尝试获取：常量STATE_HALF_OPEN
            val stateHalfOpen = foldableDeviceManagerClass.getField("STATE_HALF_OPEN")
            stateHalfOpen.isAccessible = true
            val stateHalfOpenFinalValue = stateHalfOpen[null]

            //尝试调用方法: getCurrentFoldState
            foldableDeviceGetCurrentFoldStateMethod.isAccessible = true
            val currentState = foldableDeviceGetCurrentFoldStateMethod.invoke(
                foldableDeviceManagerGetMethod.invoke(
                    null,
                    Utils.transformContext(window.context)
                )
            )

            ThreadPools.log("stateHalfOpenFinalValue = $stateHalfOpenFinalValue currentState = $currentState")

            // Kotlin == on these Any? values calls equals, so boxed constants compare by value.
            val halfOpened = currentState == stateHalfOpenFinalValue
            mIsPhoneHangOnStatus = halfOpened
        } catch (e: ClassNotFoundException) {
            mIsPhoneHangOnStatus = false
        } catch (e: NoSuchMethodError) {
            mIsPhoneHangOnStatus = false
        } catch (e: NoSuchMethodException) {
            mIsPhoneHangOnStatus = false
        } catch (e: NoSuchFieldException) {
            mIsPhoneHangOnStatus = false
        }
    }

    /**
     * Created on first use in init; the decor view passed in may be null if the window is already
     * gone.
     */
    private val mInputDialogInputManager: InputDialogInputManager by lazy {
        InputDialogInputManager(
            this.window?.decorView
        )
    }

    /**
     * Lazy, and window!! throws if the window has been collected before first use.
     */
    private val windowInfoTracker: WindowInfoTrackerCallbackAdapter by lazy {
        WindowInfoTrackerCallbackAdapter(
            WindowInfoTracker.getOrCreate(
                window!!.context
            )
        )
    }

    init {

        // Keyboard changes move the window only in tabletop posture, outside
        // Utils.isThunderbackWindowMode, outside multi-window, and while the host activity is not
        // stopped.
        mInputDialogInputManager.registerListener { show ->
            flexWindow listener@{ window ->
                ThreadPools.log("isPhoneHungOnStatus = ${isPhoneHungOnStatus()} mParentStopped = $mParentStopped")
                if (isPhoneHungOnStatus() && !Utils.isThunderbackWindowMode(window.context) && !Utils.transformContext(
                        window.context
                    ).isInMultiWindowMode && !mParentStopped
                ) {
                    if (show) {
                        adaptPosition()
                    } else {
                        revertBack()
                    }
                }
            }
        }
    }

    /**
     * Re-applies ADJUST_NOTHING so the system does not pan or resize for the keyboard, then lets
     * the manager recompute for the new configuration.
     */
    fun onConfigurationChanged(newConfigure: Configuration) {
        initWindowSoftInputMode()
        mInputDialogInputManager.onConfigurationChanged(newConfigure)
    }

    private fun initWindowSoftInputMode() {
        flexWindow { it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) }
    }


    /**
     * Restarting the activity resumes listening for fold layout changes.
     */
    override fun onActivityStarted(activity: Activity) {
        ThreadPools.log("onActivityStarted")
        mParentStopped = false
        onStart()
    }

    /**
     * Stopping pauses listening and blocks keyboard-driven moves until the next start.
     */
    override fun onActivityStopped(activity: Activity) {
        ThreadPools.log("onActivityStopped:")
        mParentStopped = true
        onStop()
    }

    /**
     * Reads the fold state first so isNormalStatus is current; IME fitting is only added here,
     * never removed.
     */
    fun onShow() {
        ThreadPools.log("onShow: ")
        flexWindow myWindow@{
            setCurrentState(it)
            it.attributes.fitInsetsTypes = it.attributes.fitInsetsTypes or (if (isNormalStatus(it)) WindowInsets.Type.ime() else 0)
            ThreadPools.log("fitInsetsTypes = ${it.attributes.fitInsetsTypes}")

            Utils.transformContext(it.context).registerActivityLifecycleCallbacks(this)

        }

        onStart()
    }

    /**
     * Removing before adding keeps a single registration even though both onShow and
     * onActivityStarted call this.
     */
    fun onStart() {
        flexWindow myWindow@{ window ->
            val irsBuilderContext: Activity? = Utils.transformContext(window.context)

            irsBuilderContext?.apply ctx@{
                mLayoutStateChangeCallback?.apply {

                    windowInfoTracker.removeWindowLayoutInfoListener(this)

                    this@apply.also {
                        windowInfoTracker.addWindowLayoutInfoListener(
                            this@ctx,
                            Executor { obj: Runnable -> obj.run() },
                            it
                        )
                    }
                }
            }
        }
    }

    /**
     * Removing a listener that is not registered is harmless, so this may run more than once.
     */
    fun onStop() {
        windowInfoTracker?.apply { mLayoutStateChangeCallback?.also { removeWindowLayoutInfoListener(it) } }
    }

    /**
     * Must follow onShow to undo its lifecycle registration; animations are stopped first.
     */
    fun release() {
        cancelAnimation()
        onStop()
        flexWindow {
            Utils.transformContext(it.context).unregisterActivityLifecycleCallbacks(this)
        }
    }

    /**
     * Passes the root insets both as receiver and argument; no-op when the decor view has no
     * insets yet.
     */
    internal fun Window.flexWindowInsets(
        p: WindowInsetsCompat.(WindowInsetsCompat) -> Unit
    ) {
        ViewCompat.getRootWindowInsets(decorView)?.also { p(it, it) }
    }

    /**
     * Central null guard: blocks run only while the weak reference still holds the window.
     */
    private fun flexWindow(l: (Window) -> Unit) {
        window?.let { l.invoke(it) }
    }

    /**
     * Normal unless in tabletop posture, e.g. half-open portrait full-screen returns false, while
     * landscape or multi-window returns true.
     */
    internal fun isNormalStatus(window: Window): Boolean =
        !isPhoneHungOnStatus() ||
                Utils.isThunderbackWindowMode(window.context)
                || Utils.transformContext(window.context).isInMultiWindowMode
                || window.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Overrides whatever setCurrentState found with the posture from the latest layout update.
     */
    private fun decideHungStatus(it: FoldingFeature) {
        ThreadPools.log(" FoldingFeature = isTableTopPosture state = ${it.state} orientation = ${it.orientation}")
        if (isTableTopPosture(it)) {
            mIsPhoneHangOnStatus = true
            ThreadPools.log(" FoldingFeature = isTableTopPosture")
        } else {
            mIsPhoneHangOnStatus = false
            ThreadPools.log("FoldingFeature = else")
        }
    }

    /**
     * A zero or negative offset means there is no keyboard overlap to move for.
     */
    internal fun shouldAdapt(): Boolean = mInputDialogInputManager.mOffset > 0

    companion object {
        /**
         * Animation durations in milliseconds.
         */
        const val ENTER_DURATION = 250L
        const val EXIT_DURATION = 300L
    }
}
