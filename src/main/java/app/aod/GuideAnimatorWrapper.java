/*
 * Drives two onboarding hints on a horizontal wallpaper list: a scroll hint that nudges the
 * RecyclerView back and forth, then a click hint that pulses the first attached cover and flashes
 * its mask. updateGuide chooses which hint to schedule from two counters kept in the DataBox. The
 * scroll hint runs while fewer than three scroll runs are stored, and the click hint only once
 * that count reaches three and fewer than three click runs are stored. Both hints are posted on
 * the Handler with a delay and act on the RecyclerView saved by the post methods. stopGuides
 * removes pending posts and ends running animators.
 */
package app.aod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

import app.databox.DataBoxFactory;
import app.log.DebugLog;
import app.mainlist.adapter.WallpaperListAdapter;
import app.cover.CoverViewHolder;
import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

public class GuideAnimatorWrapper {
    private final Context context;
    private ObjectAnimator mAlphaAnimator;
    private ValueAnimator mFirstScrollAnimator, mSecondScrollAnimator;
    private AnimatorSet mGuideClickAnimatorSet, mGuideScrollAnimatorSet;
    /**
     * The last animated value each scroll animator applied. Only the difference to the next value
     * is passed to scrollBy, so each wiggle moves the list in steps and finishes at its starting
     * offset.
     */
    private int mFirstScrollOffset = 0, mSecondScrollOffset = 0;
    /**
     * Set when a fling settles with exactly two attached holders. The next drag then scrolls back
     * by one pixel and clears the flag.
     */
    private boolean isNeedScrollBack = false;
    /**
     * These two flags block updateGuide from scheduling a hint once it has scheduled it. They stay
     * false until a caller sets them back with setScrollEnabled or setClickEnabled.
     */
    private boolean isScrollEnable = true;
    private boolean isClickEnable = true;
    /**
     * The no-argument constructor binds the Handler to the looper of the thread that creates the
     * wrapper, so both runnables run on that thread.
     */
    Handler handler = new Handler();
    /**
     * The cover pulsed by the first pass of a click run. The second pass animates only if the
     * first attached holder still shows this same view.
     */
    private View mFirstAnimatorView;
    private RecyclerView recyclerView;
    /**
     * False during the first pass of a click run and true during the second. When the second
     * pass's mask animation ends, resetGuide counts the run and clears this flag.
     */
    private boolean mIsClickGuideAgain = false;
    /**
     * Returns early without scheduling anything when there is no list, no adapter or no attached
     * holder. A run that returns here is not counted.
     */
    Runnable runnableClick = new Runnable() {
        @Override
        public void run() {
            if (recyclerView == null) return;
            WallpaperListAdapter adapter = (WallpaperListAdapter) recyclerView.getAdapter();
            if (adapter == null || adapter.getAttachedHolders().isEmpty()) {
                return;
            }
            // Only three click runs are ever counted, and each run consists of two passes.
            if (getClickTimes() < 3) {
                DebugLog.debug("GuideAnimatorWrapper","startGuideClickAnimator size: " + adapter.getAttachedHolders().size());
                CoverViewHolder holder = adapter.getAttachedHolders().get(0);
                // The hint is shown only on a wallpaper that has a landing page: an OnlineWp with
                // a magazine URL, or a BuiltinWp with a landing page. Any other wallpaper type is
                // skipped.
                boolean isAvailable = false;
                MgzWallpaper bean = holder.wallpaper;
                if (bean instanceof OnlineWp) {
                    OnlineWp onlineWp = (OnlineWp) bean;
                    if (!TextUtils.isEmpty(onlineWp.getMagazine_url())) {
                        isAvailable = true;
                    }
                } else if (bean instanceof BuiltinWp) {
                    if (!TextUtils.isEmpty(bean.magazine_landing_page)) {
                        isAvailable = true;
                    }
                }
                if (!isAvailable) return;
                // On the second pass, if a different cover is now first, the run is counted as
                // finished without animating it.
                if (mFirstAnimatorView == null) {
                    mFirstAnimatorView = holder.coverView;
                } else if (mFirstAnimatorView != holder.coverView) {
                    resetGuide();
                    DebugLog.debug("GuideAnimatorWrapper","mFirstAnimatorView != null return");
                    return;
                }
                // Grows the cover by 10% over 350 ms. The end listener then lets a spring bring
                // the scale back to 1.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(holder.coverView, "scaleX", 1f, 1.10f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(holder.coverView, "scaleY", 1f, 1.10f);
                mGuideClickAnimatorSet = new AnimatorSet();
                mGuideClickAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                mGuideClickAnimatorSet.setDuration(350);
                mGuideClickAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        DebugLog.debug("GuideAnimatorWrapper","startGuideClickAnimator onAnimationEnd: " + holder.coverView.getScaleX());

                        SpringAnimation scaleXSwitchToStartAnimator = new SpringAnimation(holder.coverView, DynamicAnimation.SCALE_X);
                        // Each spring starts from the scale actually reached, about 1.10, and
                        // settles at 1. A damping ratio of 0.25 makes it overshoot and wobble
                        // before it comes to rest.
                        SpringForce scaleXForce = new SpringForce(holder.coverView.getScaleX());
                        scaleXForce.setStiffness(250f);
                        scaleXForce.setDampingRatio(0.25f);
                        scaleXForce.setFinalPosition(1f);
                        scaleXSwitchToStartAnimator.setSpring(scaleXForce);
                        SpringAnimation scaleYSwitchToStartAnimator = new SpringAnimation(holder.coverView, DynamicAnimation.SCALE_Y);
                        SpringForce scaleYForce = new SpringForce(holder.coverView.getScaleY());
                        scaleYForce.setStiffness(250f);
                        scaleYForce.setDampingRatio(0.25f);
                        scaleYForce.setFinalPosition(1f);
                        scaleYSwitchToStartAnimator.setSpring(scaleYForce);
                        scaleXSwitchToStartAnimator.start();
                        scaleYSwitchToStartAnimator.start();
                    }
                });
                // Over 1050 ms the mask alpha rises to 0.1, dips to 0.05 and returns to 0. This
                // outlasts the 350 ms scale-up, so this listener decides what happens next.
                mAlphaAnimator = ObjectAnimator.ofFloat(holder.maskView, "alpha", 0f, 0.1f, 0.05f, 0);
                mAlphaAnimator.setDuration(1050);
                mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the first pass, the same runnable is posted again 950 ms later for
                        // a second pass. After the second pass, resetGuide clears the state and
                        // adds one to the click count.
                        if (mIsClickGuideAgain) {
                            resetGuide();
                        } else {
                            DebugLog.debug("GuideAnimatorWrapper","startGuideClickAnimator again");
                            mIsClickGuideAgain = true;
                            postClickGuide(recyclerView, 950);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
                mGuideClickAnimatorSet.start();
                mAlphaAnimator.start();
            }
        }
    };

    /**
     * The animators and their set are created on the first run only and reused by later runs.
     * Because of this, the listeners are added just once.
     */
    Runnable runnableScroll = new Runnable() {
        @Override
        public void run() {
            if (recyclerView == null) return;
            if (getScrollTimes() < 3) {
                // The offsets must be zeroed here; otherwise the first dx of a new run would be
                // taken against the previous run's last value.
                mFirstScrollOffset = 0;
                mSecondScrollOffset = 0;
                if (mFirstScrollAnimator == null) {
                    // The keyframes go 0 to 90 and back to 0, and the animator interpolates
                    // between them. The deltas passed to scrollBy therefore vary, for example 12
                    // and then 13, but their sum returns to 0, which leaves the list where it
                    // began.
                    mFirstScrollAnimator = ValueAnimator.ofInt(0, 30, 60, 90, 90, 60, 30, 0);
                    mFirstScrollAnimator.setDuration(1050);
                    mFirstScrollAnimator.addUpdateListener(animator -> {
                                int currentOffset = (int) animator.getAnimatedValue();
                                int dx = currentOffset - mFirstScrollOffset;
                                mFirstScrollOffset = (int) animator.getAnimatedValue();
                                try {
                                    recyclerView.scrollBy(dx, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    );
                }
                if (mSecondScrollAnimator == null) {
                    mSecondScrollAnimator = ValueAnimator.ofInt(0, 30, 60, 90, 90, 60, 30, 0);
                    mSecondScrollAnimator.setDuration(1050);
                    // Inside the sequential set, this delay makes the second wiggle start 950 ms
                    // after the first one ends.
                    mSecondScrollAnimator.setStartDelay(950);
                    mSecondScrollAnimator.addUpdateListener(animator -> {
                                int currentOffset = (int) animator.getAnimatedValue();
                                int dx = currentOffset - mSecondScrollOffset;
                                mSecondScrollOffset = (int) animator.getAnimatedValue();
                                try {
                                    recyclerView.scrollBy(dx, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    );
                }

                if (mGuideScrollAnimatorSet == null) {
                    mGuideScrollAnimatorSet = new AnimatorSet();
                    mGuideScrollAnimatorSet.playSequentially(mFirstScrollAnimator, mSecondScrollAnimator);
                    // The count is raised when a run starts, not when it ends, so a cancelled run
                    // still counts. Once the end listener sees three, it calls updateGuide, which
                    // can then schedule the click hint.
                    mGuideScrollAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            DebugLog.debug("GuideAnimatorWrapper","guideScrollAnimator onAnimationEnd");
                            if (getScrollTimes() >= 3) {
                                updateGuide(recyclerView);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            DebugLog.debug("GuideAnimatorWrapper","guideScrollAnimator onAnimationStart");
                            int times = getScrollTimes();
                            setScrollTimes(times + 1);
                        }
                    });

                }
                mGuideScrollAnimatorSet.start();
            }

        }
    };

    public GuideAnimatorWrapper(Context context) {
        this.context = context;
    }

    /**
     * Finishes a click run: it clears the two-pass state and stores one more click run.
     */
    private void resetGuide() {
        mIsClickGuideAgain = false;
        mFirstAnimatorView = null;
        int times = getClickTimes();
        DebugLog.debug("GuideAnimatorWrapper","resetOrigin: " + times);
        setClickTimes(times + 1);
    }

    private void startClickGuide(RecyclerView recyclerView) {
        // The first pass of a click run starts 2000 ms after it is scheduled. The second pass,
        // posted through postClickGuide, waits 950 ms.
        postClickGuide(recyclerView, 2000);
    }

    /**
     * A null list is ignored and nothing is posted. Otherwise the list is kept for the runnable to
     * read when it runs.
     */
    private void postClickGuide(RecyclerView recyclerView, int delay) {
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
            handler.postDelayed(runnableClick, delay);
        }
    }

    private void postScrollGuide(RecyclerView recyclerView) {
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
            handler.postDelayed(runnableScroll, 2000);
        }
    }

    /**
     * Called when a fling starts settling, so a user scroll stops the scroll hint. Cancelling the
     * set still fires its end listener.
     */
    private void removeCallbacks() {
        if (handler.hasCallbacks(runnableScroll)) handler.removeCallbacks(runnableScroll);
        if (mGuideScrollAnimatorSet != null && mGuideScrollAnimatorSet.isRunning()) {
            DebugLog.debug("GuideAnimatorWrapper","mGuideScrollAnimatorSet.cancel()");

            mGuideScrollAnimatorSet.cancel();
        }
    }


    private int getClickTimes() {
        // Returns 0 when nothing has been stored yet.
        return DataBoxFactory.getDataBox(context).getInt("mgz_guide_click_times", 0);
    }

    //获取轮播动画引导的次数
    private int getScrollTimes() {
        return DataBoxFactory.getDataBox(context).getInt("mgz_guide_scroll_times", 0);
    }


    public boolean isScrollGuideDone() {
        return getScrollTimes() >= 3;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, WallpaperListAdapter adapter, int newState) {
        // With two holders left, the next drag first scrolls back one pixel. A settling fling also
        // stops the scroll hint.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            //只剩2个ViewHolder时，下次拖动需回滚1像素
            if (adapter.getAttachedHolders().size() == 2) {
                isNeedScrollBack = true;
            }
            removeCallbacks();
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (isNeedScrollBack) {
                isNeedScrollBack = false;
                recyclerView.smoothScrollBy(-1, 0);
            }
        }
    }

    /**
     * Scroll hints take priority. For example, with scroll 1 and click 0 a scroll run is posted.
     * With scroll 3 and click 0 a click run is started. With both counts at 3 nothing happens.
     */
    public void updateGuide(RecyclerView recyclerView) {
        int scrollCount = getScrollTimes();
        int clickCount = getClickTimes();
        DebugLog.debug("GuideAnimatorWrapper","---mgzGuideScrollTimes: " + scrollCount + "---spClickCount: " + clickCount + "---isScrollEnable: " + isScrollEnable + "---isClickEnable: " + isClickEnable);
        if (scrollCount < 3 && isScrollEnable) {
            setScrollEnabled(false);
            postScrollGuide(recyclerView);
        } else if (scrollCount >= 3 && clickCount < 3 && isClickEnable) {
            setClickEnabled(false);
            startClickGuide(recyclerView);
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        isClickEnable = clickEnabled;
    }


    public void setScrollEnabled(boolean scrollEnabled) {
        isScrollEnable = scrollEnabled;
    }

    public void setClickTimes(int times) {
        DebugLog.debug("GuideAnimatorWrapper","setSpGuideClickTimes ： " + times);
        // Writes only while the stored count is below 3, which caps it at 3. For example, a stored
        // 2 followed by setting 3 is saved, but a later attempt to set 4 is ignored.
        if (getClickTimes() < 3) {
            DataBoxFactory.getDataBox(context).putInt("mgz_guide_click_times", times);
        }
    }

    public void setScrollTimes(int times) {
        DebugLog.debug("GuideAnimatorWrapper","setSpGuideScrollTimes ： " + times);
        if (getScrollTimes() < 3) {
            DataBoxFactory.getDataBox(context).putInt("mgz_guide_scroll_times", times);
        }
    }

    /**
     * end() moves the animators to their final values and fires their end listeners. The scroll
     * therefore returns to its starting offset, and the click cover springs back to scale 1.
     * Setting mIsClickGuideAgain first makes the mask's end listener count the click run instead
     * of posting a second pass.
     */
    public void stopGuides() {
        if (handler.hasCallbacks(runnableScroll)) {
            DebugLog.debug("GuideAnimatorWrapper","handler.removeCallbacks(runnableScroll);");
            handler.removeCallbacks(runnableScroll);
        }
        if (mGuideScrollAnimatorSet != null && mGuideScrollAnimatorSet.isRunning()) {
            mGuideScrollAnimatorSet.end();
        }
        if (handler.hasCallbacks(runnableClick)) handler.removeCallbacks(runnableClick);
        if (mGuideClickAnimatorSet != null && mGuideClickAnimatorSet.isRunning()) {
            mIsClickGuideAgain = true;
            mGuideClickAnimatorSet.end();
        }
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            mIsClickGuideAgain = true;
            mAlphaAnimator.end();
        }
    }
}
