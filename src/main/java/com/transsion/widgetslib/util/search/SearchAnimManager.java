/*
 * Runs the shared enter and exit animations between a first page that holds a search bar and a
 * second page that shows search results. Callers register both pages' search bars, root views and
 * fading views, then call enterSearch and later exitSearch. Each of those picks one of three
 * animation variants from the action policy, or always the third on VERSION_T_GO builds. The
 * variant builds an AnimatorSet that slides both roots, cross-fades the two groups of views and,
 * for some policies, morphs the search bar. All views are held only through weak references in one
 * process-wide instance, so each step checks or assumes that its views are still alive.
 */
package com.transsion.widgetslib.util.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.widget.SearchBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import app.log.DebugLog;

/**
 * Lazily created singleton holding weak references to both pages' views plus the search state
 * between an enter and its matching exit. getInstance has no locking, so it is meant to be used
 * from the UI thread.
 */
public class SearchAnimManager {
    private static final String TAG = "SearchAnimManager";

    /**
     * Policy values choose the animation variant: constants and methods ending in A belong to
     * POLICY_SEARCH_SEARCH, B to POLICY_NOSEARCH_SEARCH, and C to POLICY_GO and to every
     * VERSION_T_GO build.
     */
    public static final int POLICY_SEARCH_SEARCH = 0;
    public static final int POLICY_NOSEARCH_SEARCH = 1;
    public static final int POLICY_GO = 2;

    public static final int TYPE_ACTIVITY = 0;
    public static final int TYPE_VIEW = 1;

    /**
     * Vertical slide distance in dp, used by policies B and C. Each call converts it to pixels
     * with Utils.dp2px against the current view's context.
     */
    public static final int TRANS_Y_DEFAULT = 56;

    /**
     * Durations are in milliseconds. In each policy the show-in alpha starts 150 ms into the
     * enter, so it overlaps the last 100 ms of the 250 ms fade-out.
     */
    private static final long DURATION_ENTER_TRANS_SHOW_IN_A = 400;
    private static final long DURATION_ENTER_TRANS_FADE_OUT_A = 400;
    private static final long DURATION_ENTER_ALPHA_SHOW_IN_A = 250;
    private static final long DURATION_ENTER_ALPHA_FADE_OUT_A = 250;

    private static final long DURATION_EXIT_TRANS_SHOW_IN_A = 200;
    private static final long DURATION_EXIT_TRANS_FADE_OUT_A = 200;
    private static final long DURATION_EXIT_ALPHA_SHOW_IN_A = 200;
    private static final long DURATION_EXIT_ALPHA_FADE_OUT_A = 200;

    /**
     * Every interpolator is a cubic Bezier curve from (0,0) to (1,1), and its four arguments are
     * the two control points.
     */
    private static final Interpolator INTER_ENTER_TRANS_SHOW_IN_A = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_TRANS_FADE_OUT_A = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_SHOW_IN_A = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_FADE_OUT_A = new PathInterpolator(0.2f, 0, 0.1f, 1);


    private static final Interpolator INTER_EXIT_TRANS_SHOW_IN_A = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_EXIT_TRANS_FADE_OUT_A = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_EXIT_ALPHA_SHOW_IN_A = new PathInterpolator(0.4f, 0, 0.2f, 1);
    private static final Interpolator INTER_EXIT_ALPHA_FADE_OUT_A = new PathInterpolator(0.2f, 0, 0.1f, 1);


    private static final long DURATION_ENTER_TRANS_SHOW_IN_B = 400;
    private static final long DURATION_ENTER_TRANS_FADE_OUT_B = 400;
    private static final long DURATION_ENTER_ALPHA_SHOW_IN_B = 250;
    private static final long DURATION_ENTER_ALPHA_SEARCHBAR_SHOW_IN_B = 250;
    private static final long DURATION_ENTER_ALPHA_FADE_OUT_B = 250;

    private static final long DURATION_EXIT_TRANS_SHOW_IN_B = 350;
    private static final long DURATION_EXIT_TRANS_FADE_OUT_B = 350;
    private static final long DURATION_EXIT_ALPHA_SHOW_IN_B = 250;
    private static final long DURATION_EXIT_ALPHA_SEARCHBAR_FADE_OUT_B = 200;
    private static final long DURATION_EXIT_ALPHA_FADE_OUT_B = 250;

    private static final Interpolator INTER_ENTER_TRANS_SHOW_IN_B = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_TRANS_FADE_OUT_B = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_SHOW_IN_B = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_SEARCHBAR_SHOW_IN_B = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_FADE_OUT_B = new PathInterpolator(0.2f, 0, 0.1f, 1);

    private static final Interpolator INTER_EXIT_TRANS_SHOW_IN_B = new PathInterpolator(0.4f, 0, 0.2f, 1);
    private static final Interpolator INTER_EXIT_TRANS_FADE_OUT_B = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_EXIT_ALPHA_SHOW_IN_B = new PathInterpolator(0.2f, 0, 0.1f, 1);
    /**
     * Both control points here lie on the left edge, so most of the fade-out happens at the very
     * start of the 200 ms and 250 ms durations.
     */
    private static final Interpolator INTER_EXIT_ALPHA_SEARCHBAR_FADE_OUT_B = new PathInterpolator(0f, 0, 0f, 1f);
    private static final Interpolator INTER_EXIT_ALPHA_FADE_OUT_B = new PathInterpolator(0f, 0, 0f, 1f);


    private static final long DURATION_ENTER_TRANS_SHOW_IN_C = 400;
    private static final long DURATION_ENTER_TRANS_FADE_OUT_C = 400;
    private static final long DURATION_ENTER_ALPHA_SHOW_IN_C = 250;
    private static final long DURATION_ENTER_ALPHA_FADE_OUT_C = 250;

    private static final long DURATION_EXIT_TRANS_SHOW_IN_C = 350;
    private static final long DURATION_EXIT_TRANS_FADE_OUT_C = 250;
    private static final long DURATION_EXIT_ALPHA_SHOW_IN_C = 250;
    private static final long DURATION_EXIT_ALPHA_FADE_OUT_C = 250;

    private static final Interpolator INTER_ENTER_TRANS_SHOW_IN_C = new PathInterpolator(0.4f, 0, 0.2f, 1);
    private static final Interpolator INTER_ENTER_TRANS_FADE_OUT_C = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_SHOW_IN_C = new PathInterpolator(0.4f, 0, 0.2f, 1);
    private static final Interpolator INTER_ENTER_ALPHA_FADE_OUT_C = new PathInterpolator(0.2f, 0, 0.1f, 1);


    private static final Interpolator INTER_EXIT_TRANS_SHOW_IN_C = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_EXIT_TRANS_FADE_OUT_C = new PathInterpolator(0.4f, 0, 0.2f, 1);
    private static final Interpolator INTER_EXIT_ALPHA_SHOW_IN_C = new PathInterpolator(0.2f, 0, 0.1f, 1);
    private static final Interpolator INTER_EXIT_ALPHA_FADE_OUT_C = new PathInterpolator(0.4f, 0, 0.2f, 1);

    @IntDef(value = {POLICY_SEARCH_SEARCH, POLICY_NOSEARCH_SEARCH, POLICY_GO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Policy {

    }

    @IntDef(value = {TYPE_ACTIVITY, TYPE_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Reset to null by reset(), so the next getInstance call builds a fresh instance with no
     * registered views.
     */
    private static SearchAnimManager sInstance = null;
    private WeakReference<SearchBar> mFirstPageSearchBarWR;
    private ValueAnimator moveUpAnimator;
    private WeakReference<ViewGroup> mFirstPageRootViewWR;
    private WeakReference<SearchBar> mSecondPageSearchBarWR;
    private WeakReference<View> mSecondPageRootViewWR;
    private WeakReference<View>[] mFirstPageAlphaViewWR;
    private WeakReference<View>[] mSecondPageAlphaViewWR;
    /**
     * Screen-space top of the first page's search bar. It is captured just before a policy A
     * enter, and the policy A exit reuses it to return the bar to the same place.
     */
    private int mFirstPageSearchViewY;
    private int mPolicy;
    /**
     * Set only by an enter that actually animates and cleared by exitSearch. It gates exitSearch
     * so an exit without a matching enter does nothing.
     */
    private boolean mIsInSearch;
    /**
     * Last enter AnimatorSet, held weakly and read only by isEnterAnimRunning.
     */
    private WeakReference<AnimatorSet> mAnimatorSet;
    /**
     * Horizontal offset and width ratio that carry the first page's search bar onto the second
     * page's bar. They default to no offset and a scale of 1.
     */
    private float mOffset = 0;
    private float mScale = 1;
    /**
     * True while the second page is being restored from saved state. In that case the enter
     * animation is skipped and the page is shown at once.
     */
    private boolean mSecondPageReCreate;

    public static SearchAnimManager getInstance() {
        if (sInstance == null) {
            sInstance = new SearchAnimManager();
        }
        return sInstance;
    }

    public boolean isInSearch() {
        return mIsInSearch;
    }

    public void setActionPolicy(@Policy int policy) {
        mPolicy = policy;
    }

    public int getActionPolicy() {
        return mPolicy;
    }

    /**
     * Unknown values fall through to the search_search label but keep their own number in the
     * text, so 7 yields "7 : policy_search_search".
     */
    public String getActionPolicyString(@Policy int policy) {
        switch (policy) {
            case POLICY_NOSEARCH_SEARCH:
                return policy + " : policy_nosearch_search";
            case POLICY_GO:
                return policy + " : policy_go";
            case POLICY_SEARCH_SEARCH:
            default:
                return policy + " : policy_search_search";
        }
    }

    public void setScaleAndOffset(float scale, float offset) {
        this.mScale = scale;
        this.mOffset = offset;
    }

    public void setSecondPageReCreate(boolean secondPageReCreate) {
        mSecondPageReCreate = secondPageReCreate;
    }

    public boolean getSecondPageReCreate() {
        return mSecondPageReCreate;
    }

    public float getOffset() {
        return mOffset;
    }

    public float getScale() {
        return mScale;
    }

    private SearchAnimManager() {

    }

    /**
     * On VERSION_T_GO builds the search bar and extra fade views are dropped, and only the root is
     * registered as the single fading view. mFirstPageSearchBarWR therefore stays at whatever it
     * held before.
     */
    public void setFirstPageSearchViews(@NonNull SearchBar searchBar,
                                        @NonNull ViewGroup root,
                                        View... alphaViews) {
        if (Utils.VERSION_T_GO) {
            setFirstPageSearchViews(root);
            return;
        }
        this.mFirstPageSearchBarWR = new WeakReference<>(searchBar);
        this.mFirstPageRootViewWR = new WeakReference<>(root);
        mFirstPageAlphaViewWR = wrapperAlphaViews(alphaViews);
    }

    /**
     * Must be called before enterSearch so the recreate flag is already set when enterSearch
     * checks it. A non-null saved state marks a restore, and then the keyboard is scheduled to
     * open after 200 ms instead of at the end of an enter animation.
     */
    public void setSecondPageSearchViews(Bundle savedInstanceState,
                                         @NonNull SearchBar searchBar,
                                         @NonNull View root,
                                         View... alphaViews) {
        setSecondPageReCreate(savedInstanceState != null);
        showSoft(searchBar);
        setSecondPageSearchViews(searchBar, root, alphaViews);
    }

    public void setSecondPageSearchViews(@NonNull SearchBar searchBar,
                                         @NonNull View root,
                                         View... alphaViews) {
        if (Utils.VERSION_T_GO) {
            setSecondPageSearchViews(searchBar, root);
            return;
        }
        this.mSecondPageRootViewWR = new WeakReference<>(root);
        // copyOf grows the array by one null slot, which is then filled with the root, so the root
        // always fades together with the given views and comes last.
        View[] views = Arrays.copyOf(alphaViews, alphaViews.length + 1, View[].class);
        views[views.length - 1] = root;
        mSecondPageAlphaViewWR = wrapperAlphaViews(views);
        this.mSecondPageSearchBarWR = new WeakReference<>(searchBar);
        // Runs last because it reads the weak references just assigned above.
        initSecondPageStatus();

    }

    /**
     * With no extra views the root is the only fading view. Otherwise the root is added after the
     * given views, so the first page's fade always includes its root.
     */
    public void setFirstPageSearchViews(@NonNull ViewGroup root,
                                        View... alphaViews) {
        this.mFirstPageRootViewWR = new WeakReference<>(root);
        if (alphaViews != null && alphaViews.length > 0) {
            View[] views;
            views = Arrays.copyOf(alphaViews, alphaViews.length + 1, View[].class);
            views[views.length - 1] = root;
            mFirstPageAlphaViewWR = wrapperAlphaViews(views);
            return;
        }
        mFirstPageAlphaViewWR = wrapperAlphaViews(new View[]{root});
    }

    public void setSecondPageSearchViews(Bundle savedInstanceState,
                                         @NonNull SearchBar searchBar,
                                         @NonNull View root) {
        setSecondPageReCreate(savedInstanceState != null);
        showSoft(searchBar);
        setSecondPageSearchViews(searchBar, root);
    }

    public void setSecondPageSearchViews(@NonNull SearchBar searchBar,
                                         @NonNull View root) {
        this.mSecondPageRootViewWR = new WeakReference<>(root);
        mSecondPageAlphaViewWR = wrapperAlphaViews(new View[]{root});
        this.mSecondPageSearchBarWR = new WeakReference<>(searchBar);
        initSecondPageStatus();
    }

    /**
     * Prepares the second page before any animation. A restored page is shown fully at once, with
     * the bar visible and alpha 1. A fresh page starts with its bar invisible and its root
     * transparent so the enter animation can reveal them.
     */
    private void initSecondPageStatus() {
        DebugLog.debug(TAG, "initSecondPageStatus: getSecondPageReCreate() = " + getSecondPageReCreate());
        SearchBar searchBar = mSecondPageSearchBarWR != null ? mSecondPageSearchBarWR.get() : null;
        View root = mSecondPageRootViewWR != null ? mSecondPageRootViewWR.get() : null;
        if (getSecondPageReCreate()) {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            if (root != null) {
                root.setAlpha(1f);
            }
            return;
        }
        if (searchBar != null) {
            searchBar.setVisibility(View.INVISIBLE);
        }
        if (root != null) {
            root.setAlpha(0f);
        }
    }

    /**
     * Does nothing unless the page is being restored. A fresh page opens the keyboard from
     * EnterSearchInternalListener once the enter animation ends.
     */
    private void showSoft(@NonNull SearchBar searchBar) {
        if (getSecondPageReCreate()) {
            searchBar.postDelayed(new ShowSoftInputRunnable(searchBar), 200);
        }
    }

    /**
     * Needs both the second page's bar and root. The root supplies the context for the
     * InputMethodManager, and the bar's edit text supplies the window token to close the keyboard
     * on.
     */
    private void hideSoft() {
        SearchBar searchBar = mSecondPageSearchBarWR != null ? mSecondPageSearchBarWR.get() : null;
        View root = mSecondPageRootViewWR != null ? mSecondPageRootViewWR.get() : null;
        if (searchBar != null && root != null) {
            InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchBar.getEditText().getWindowToken(), 0);
            }
        }
    }

    /**
     * Records the first page's search bar top in screen coordinates so policy A can work out how
     * far the pages must slide. If the bar has been collected, the old value is kept and nothing
     * is logged. Only a bar that was never registered logs an error.
     */
    private void unionPgsTranslationY() {
        if (mFirstPageSearchBarWR != null) {
            View searchBar = mFirstPageSearchBarWR.get();
            if (searchBar != null) {
                Rect rect = new Rect();
                searchBar.getGlobalVisibleRect(rect);
                mFirstPageSearchViewY = rect.top;
            }
            return;
        }
        DebugLog.error(TAG, "unionPgsTranslationY object recycled");
    }

    /**
     * Returns null without animating on the first call after a restore, and clears the flag so the
     * next call animates normally. Otherwise it marks the search as entered before the set is
     * built. The chosen variant starts its set itself, so callers receive an AnimatorSet that is
     * already running.
     */
    public AnimatorSet enterSearch() {
        DebugLog.debug(TAG, "enterSearch: getSecondPageReCreate() = " + getSecondPageReCreate());
        if (getSecondPageReCreate()) {
            setSecondPageReCreate(false);
            return null;
        }
        mIsInSearch = true;
        if (!Utils.VERSION_T_GO) {
            if (mPolicy == POLICY_SEARCH_SEARCH) {
                // Has to run before enterSearchForPolicyA, which reads mFirstPageSearchViewY to
                // find the slide distance.
                unionPgsTranslationY();
                mAnimatorSet = new WeakReference<>(enterSearchForPolicyA());
            } else if (mPolicy == POLICY_NOSEARCH_SEARCH) {
                mAnimatorSet = new WeakReference<>(enterSearchForPolicyB());
            } else {
                mAnimatorSet = new WeakReference<>(enterSearchForPolicyC());
            }
        } else {
            mAnimatorSet = new WeakReference<>(enterSearchForPolicyC());
        }
        AnimatorSet animatorSet = mAnimatorSet.get();
        SearchBar searchBar = mSecondPageSearchBarWR.get();
        if (animatorSet != null && searchBar != null) {
            // The listener makes the second bar visible and opens the keyboard when the set ends.
            // It is added after start, which is still in time for the end callback.
            animatorSet.addListener(new EnterSearchInternalListener(searchBar));
        }
        return animatorSet;
    }

    /**
     * False when no enter has run, when the set has been collected or when it has finished.
     * exitSearch uses this to ignore an exit requested while the enter is still playing.
     */
    public boolean isEnterAnimRunning() {
        if (mAnimatorSet == null) {
            return false;
        }
        AnimatorSet animatorSet = mAnimatorSet.get();
        if (animatorSet != null && animatorSet.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when not in search or while the enter set runs, and in both cases mIsInSearch
     * stays unchanged. Otherwise the keyboard is hidden and a started exit set is returned. The
     * set's end listener clears the first bar's animation-transform mode.
     */
    public AnimatorSet exitSearch() {
        if (!mIsInSearch) {
            return null;
        }
        if (isEnterAnimRunning()) {
            return null;
        }
        mIsInSearch = false;
        AnimatorSet animatorSet;
        if (!Utils.VERSION_T_GO) {
            if (mPolicy == POLICY_SEARCH_SEARCH) {
                animatorSet = exitSearchPolicyA();
            } else if (mPolicy == POLICY_NOSEARCH_SEARCH) {
                animatorSet = exitSearchPolicyB();
            } else {
                animatorSet = exitSearchPolicyC();
            }
        } else {
            animatorSet = exitSearchPolicyC();
        }
        if (animatorSet != null) {
            animatorSet.addListener(new ExitSearchInternalListener(sInstance, mFirstPageSearchBarWR));
        }
        hideSoft();
        return animatorSet;
    }

    /**
     * Slides the second page up from where the first page's bar sits, so the two bars appear to
     * meet. For example, a first-page bar top of 300 px and a second-page bar top of 100 px give
     * translationY 200. The second root starts 200 px low and animates to 0, while the first root
     * moves from 0 to -200. The returned set is already started.
     */
    private AnimatorSet enterSearchForPolicyA() {
        if (assertWeak()) {
            DebugLog.error(TAG, "object recycled");
            return null;
        }
        SearchBar searchBar = mSecondPageSearchBarWR.get();
        int _firstPgStartTransY = mFirstPageSearchViewY;
        Rect rect = new Rect();
        searchBar.getGlobalVisibleRect(rect);
        int _secondPgEndTransY = rect.top;
        int translationY = _firstPgStartTransY - _secondPgEndTransY;
        DebugLog.info(TAG, "enterSearchForPolicyA: "
                + "startY =" + _firstPgStartTransY
                + " endY = " + _secondPgEndTransY
                + " transY = " + translationY);
        View secondRoot = mSecondPageRootViewWR.get();
        if (secondRoot != null) {
            // Moves the root down before the set starts so the page does not show at its final
            // position for one frame.
            secondRoot.setTranslationY(translationY);
        }
        ValueAnimator enterTranslationShowInAnimator = generateEnterTranslationShowInAnimator(mSecondPageRootViewWR, translationY, INTER_ENTER_TRANS_SHOW_IN_A, DURATION_ENTER_TRANS_SHOW_IN_A);
        ValueAnimator enterTranslationFadeOutAnimator = generateEnterTranslationFadeOutAnimator(mFirstPageRootViewWR, translationY, INTER_ENTER_TRANS_FADE_OUT_A, DURATION_ENTER_TRANS_FADE_OUT_A);
        ValueAnimator enterAlphaFadeOutAnimator = generateEnterAlphaFadeOutAnimator(mFirstPageAlphaViewWR, INTER_ENTER_ALPHA_FADE_OUT_A, DURATION_ENTER_ALPHA_FADE_OUT_A);
        // Must come before the show-in animator runs. The second page's views are made visible at
        // alpha 0, and the animator then raises them to 1.
        initSecondPageAlphaView();
        // A start delay of 250 - 100 = 150 ms lets the second page's fade-in overlap the last 100
        // ms of the first page's 250 ms fade-out.
        ValueAnimator enterAlphaShowInAnimator = generateEnterAlphaShowInAnimator(mSecondPageAlphaViewWR, INTER_ENTER_ALPHA_SHOW_IN_A, DURATION_ENTER_ALPHA_SHOW_IN_A, DURATION_ENTER_ALPHA_FADE_OUT_A - 100);
        // The first page's search bar animates using the scale and offset worked out here. Those
        // values have to be current before startSearchForTransition reads them.
        calculateScaleAndOffset();
        AnimatorSet searchBarSet = mFirstPageSearchBarWR.get().startSearchForTransition(mScale, mOffset);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(enterTranslationShowInAnimator,
                enterTranslationFadeOutAnimator,
                enterAlphaFadeOutAnimator,
                searchBarSet,
                enterAlphaShowInAnimator);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Compares the measured widths of the two search bars. For example, widths of 300 and 360 give
     * a scale of 1.2 and an offset of (360 - 300) / 2 = 30. The first bar is switched to
     * animation-transform mode only when the widths differ. Equal widths reset the values to scale
     * 1 and offset 0.
     */
    private void calculateScaleAndOffset() {
        SearchBar firstSearchBar = mFirstPageSearchBarWR.get();
        SearchBar secondSearchBar = mSecondPageSearchBarWR.get();
        if (secondSearchBar.getMeasuredWidth() != firstSearchBar.getMeasuredWidth()) {
            mScale = secondSearchBar.getMeasuredWidth() * 1f / firstSearchBar.getMeasuredWidth();
            mOffset = (secondSearchBar.getMeasuredWidth() - firstSearchBar.getMeasuredWidth()) / 2f;
            firstSearchBar.requireSearchAnimManagerTrans(true);
        } else {
            setScaleAndOffset(1f, 0f);
        }
        DebugLog.debug(TAG, "calculateScaleAndOffset: mScale = " + mScale + " mOffset = " + mOffset);
    }

    /**
     * Returns true when the second page's search bar is missing, that is, never registered or
     * already collected. Callers then skip the animation and return null.
     */
    private boolean assertWeak() {
        if (mSecondPageSearchBarWR == null || mSecondPageSearchBarWR.get() == null) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the views' order, so index i of the result wraps views[i]. A null or empty input
     * yields an empty array, which the loops treat as nothing to fade.
     */
    private WeakReference<View>[] wrapperAlphaViews(View[] views) {
        if (views == null || views.length == 0) {
            return new WeakReference[0];
        }
        WeakReference<View>[] viewWeakReferences = new WeakReference[views.length];
        for (int i = 0; i < views.length; i++) {
            viewWeakReferences[i] = new WeakReference<>(views[i]);
        }
        return viewWeakReferences;
    }

    /**
     * Reverses policy A. The second bar hides at once, the second page fades out and slides down
     * by transY, and the first page slides from -transY back to 0 while fading in 50 ms later.
     * transY is recomputed from the stored first-page top and the second bar's current top.
     */
    public AnimatorSet exitSearchPolicyA() {
        if (assertWeak()) {
            DebugLog.error(TAG, "object recycled");
            return null;
        }
        SearchBar searchBar = mSecondPageSearchBarWR.get();
        searchBar.setVisibility(View.INVISIBLE);
        ValueAnimator alphaExitFaceOut = generateExitFadeOutAnimator(mSecondPageAlphaViewWR, INTER_EXIT_ALPHA_FADE_OUT_A, DURATION_EXIT_ALPHA_FADE_OUT_A);
        ValueAnimator alphaExitShowIn = generatorExitShowInAnimator(mFirstPageAlphaViewWR, INTER_EXIT_ALPHA_SHOW_IN_A, DURATION_EXIT_ALPHA_SHOW_IN_A);
        alphaExitShowIn.setStartDelay(50);
        int startY = mFirstPageSearchViewY;
        Rect rect = new Rect();
        searchBar.getGlobalVisibleRect(rect);
        int endY = rect.top;
        int transY = startY - endY;
        ValueAnimator transExitFaceOut = generateExitTranslationFadeOutAnimator(mSecondPageRootViewWR, transY, INTER_EXIT_TRANS_FADE_OUT_A, DURATION_EXIT_TRANS_FADE_OUT_A);
        ValueAnimator transExitShowIn = generateExitTranslationShowInAnimator(mFirstPageRootViewWR, transY, INTER_EXIT_TRANS_SHOW_IN_A, DURATION_EXIT_TRANS_SHOW_IN_A);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaExitFaceOut, alphaExitShowIn, transExitFaceOut, transExitShowIn);
        if (mFirstPageSearchBarWR != null) {
            SearchBar firstSearchBar = mFirstPageSearchBarWR.get();
            if (firstSearchBar != null) {
                calculateScaleAndOffset();
                AnimatorSet endSearchSet = firstSearchBar.endSearchForTransition(mScale, mOffset);
                // A second playTogether call adds the bar's end-transition set as one more node
                // with no dependencies, so it starts together with the four animators above.
                animatorSet.playTogether(endSearchSet);
            }
        }
        animatorSet.start();
        return animatorSet;
    }


    /**
     * Second page slides up from a fixed 56 dp below its place while the first page slides the
     * same distance up and out. The second search bar fades in from alpha 0 over 250 ms with no
     * delay, while the second bar morphs with its own no-argument start transition.
     */
    private AnimatorSet enterSearchForPolicyB() {
        int transY = Utils.dp2px(mSecondPageSearchBarWR.get().getContext(), TRANS_Y_DEFAULT);
        mSecondPageRootViewWR.get().setTranslationY(transY);
        ValueAnimator transEnterShowInAnimator = generateEnterTranslationShowInAnimator(mSecondPageRootViewWR, transY, INTER_ENTER_TRANS_SHOW_IN_B, DURATION_ENTER_TRANS_SHOW_IN_B);
        ValueAnimator transEnterFadeOutAnimator = generateEnterTranslationFadeOutAnimator(mFirstPageRootViewWR, transY, INTER_ENTER_TRANS_FADE_OUT_B, DURATION_ENTER_TRANS_FADE_OUT_B);
        mSecondPageSearchBarWR.get().setVisibility(View.VISIBLE);
        mSecondPageSearchBarWR.get().setAlpha(0);
        ValueAnimator searchBarAlphaShowIn = generatorEnterSearchBarShowInAnimator(mSecondPageSearchBarWR, INTER_ENTER_ALPHA_SEARCHBAR_SHOW_IN_B, DURATION_ENTER_ALPHA_SEARCHBAR_SHOW_IN_B);
        searchBarAlphaShowIn.setStartDelay(0);
        ValueAnimator alphaEnterFadeOutAnimator = generateEnterAlphaFadeOutAnimator(mFirstPageAlphaViewWR, INTER_ENTER_ALPHA_FADE_OUT_B, DURATION_ENTER_ALPHA_FADE_OUT_B);
        initSecondPageAlphaView();
        ValueAnimator alphaEnterShowInAnimator = generateEnterAlphaShowInAnimator(mSecondPageAlphaViewWR, INTER_ENTER_ALPHA_SHOW_IN_B, DURATION_ENTER_ALPHA_SHOW_IN_B, DURATION_ENTER_ALPHA_FADE_OUT_B - 100);
        AnimatorSet searchBarSet = mSecondPageSearchBarWR.get().startSearchForTransition();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transEnterShowInAnimator, transEnterFadeOutAnimator, alphaEnterFadeOutAnimator, searchBarSet, alphaEnterShowInAnimator, searchBarAlphaShowIn);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Sets every live second-page fade view to VISIBLE and alpha 0 so a following 0-to-1 fade
     * starts from fully transparent. Collected references are skipped.
     */
    private void initSecondPageAlphaView() {
        WeakReference<View>[] views = mSecondPageAlphaViewWR;
        for (int i = 0, length = views.length; i < length; i++) {
            WeakReference<View> weakRef = views[i];
            if (weakRef != null) {
                View view = weakRef.get();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(0);
                }
            }
        }
    }

    /**
     * Reverses policy B. The second page fades out and slides 56 dp down while its bar fades out
     * over 200 ms. The first page slides from -56 dp back to 0, and its fade-in waits 100 ms.
     */
    public AnimatorSet exitSearchPolicyB() {
        ValueAnimator alphaExitFaceOutAnimator = generateExitFadeOutAnimator(mSecondPageAlphaViewWR, INTER_EXIT_ALPHA_FADE_OUT_B, DURATION_EXIT_ALPHA_FADE_OUT_B);
        ValueAnimator alphaExitShowInAnimator = generatorExitShowInAnimator(mFirstPageAlphaViewWR, INTER_EXIT_ALPHA_SHOW_IN_B, DURATION_EXIT_ALPHA_SHOW_IN_B);
        alphaExitShowInAnimator.setStartDelay(100);
        ValueAnimator searchBarFadeOut = generatorExitSearchBarFadeOutAnimator(mSecondPageSearchBarWR, INTER_EXIT_ALPHA_SEARCHBAR_FADE_OUT_B, DURATION_EXIT_ALPHA_SEARCHBAR_FADE_OUT_B);
        int transY =  Utils.dp2px(mSecondPageSearchBarWR.get().getContext(), TRANS_Y_DEFAULT);
        ValueAnimator transExitFaceOut = generateExitTranslationFadeOutAnimator(mSecondPageRootViewWR, transY, INTER_EXIT_TRANS_FADE_OUT_B, DURATION_EXIT_TRANS_FADE_OUT_B);
        ValueAnimator transExitShowIn = generateExitTranslationShowInAnimator(mFirstPageRootViewWR, transY, INTER_EXIT_TRANS_SHOW_IN_B, DURATION_EXIT_TRANS_SHOW_IN_B);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaExitFaceOutAnimator,
                alphaExitShowInAnimator,
                transExitFaceOut,
                transExitShowIn,
                searchBarFadeOut);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Same slide and cross-fade as policy B, but without any search bar morph or bar fade. The
     * second root's translation is not set in advance, so the first animation frame moves it to
     * its start offset.
     */
    private AnimatorSet enterSearchForPolicyC() {
        mSecondPageSearchBarWR.get().setVisibility(View.VISIBLE);
        int transY = Utils.dp2px(mSecondPageRootViewWR.get().getContext(), TRANS_Y_DEFAULT);
        ValueAnimator transEnterShowInAnimator = generateEnterTranslationShowInAnimator(mSecondPageRootViewWR, transY, INTER_ENTER_TRANS_SHOW_IN_C, DURATION_ENTER_TRANS_SHOW_IN_C);
        ValueAnimator transEnterFadeOutAnimator = generateEnterTranslationFadeOutAnimator(mFirstPageRootViewWR, transY, INTER_ENTER_TRANS_FADE_OUT_C, DURATION_ENTER_TRANS_FADE_OUT_C);
        ValueAnimator alphaEnterFadeOutAnimator = generateEnterAlphaFadeOutAnimator(mFirstPageAlphaViewWR, INTER_ENTER_ALPHA_FADE_OUT_C, DURATION_ENTER_ALPHA_FADE_OUT_C);
        initSecondPageAlphaView();
        ValueAnimator alphaEnterShowInAnimator = generateEnterAlphaShowInAnimator(mSecondPageAlphaViewWR, INTER_ENTER_ALPHA_SHOW_IN_C, DURATION_ENTER_ALPHA_SHOW_IN_C, 150);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transEnterShowInAnimator, transEnterFadeOutAnimator, alphaEnterFadeOutAnimator, alphaEnterShowInAnimator);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Reverses policy C. The first page's fade-in waits 200 ms and its slide waits 100 ms, so the
     * second page has partly left before the first page moves.
     */
    public AnimatorSet exitSearchPolicyC() {
        ValueAnimator alphaExitFaceOutAnimator = generateExitFadeOutAnimator(mSecondPageAlphaViewWR, INTER_EXIT_ALPHA_FADE_OUT_C, DURATION_EXIT_ALPHA_FADE_OUT_C);
        ValueAnimator alphaExitShowInAnimator = generatorExitShowInAnimator(mFirstPageAlphaViewWR, INTER_EXIT_ALPHA_SHOW_IN_C, DURATION_EXIT_ALPHA_SHOW_IN_C);
        alphaExitShowInAnimator.setStartDelay(200);
        int transY = Utils.dp2px(mSecondPageRootViewWR.get().getContext(), TRANS_Y_DEFAULT);
        ValueAnimator transExitFaceOut = generateExitTranslationFadeOutAnimator(mSecondPageRootViewWR, transY, INTER_EXIT_TRANS_FADE_OUT_C, DURATION_EXIT_TRANS_FADE_OUT_C);
        ValueAnimator transExitShowIn = generateExitTranslationShowInAnimator(mFirstPageRootViewWR, transY, INTER_EXIT_TRANS_SHOW_IN_C, DURATION_EXIT_TRANS_SHOW_IN_C);
        transExitShowIn.setStartDelay(100);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaExitFaceOutAnimator,
                alphaExitShowInAnimator,
                transExitFaceOut,
                transExitShowIn);
        animatorSet.start();
        return animatorSet;
    }

    @NonNull
    private ValueAnimator generateEnterAlphaFadeOutAnimator(WeakReference<View>[] viewWR, Interpolator interpolator, long duration) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaValueAnimator.setInterpolator(interpolator);
        alphaValueAnimator.setDuration(duration);
        alphaValueAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(viewWR));
        return alphaValueAnimator;
    }

    /**
     * The target view is read from the reference here, and the listener then keeps its own weak
     * reference to it. Mode 1 maps the animated value v to -v, so the view rises from 0 to
     * -transY.
     */
    private ValueAnimator generateEnterTranslationFadeOutAnimator(WeakReference<ViewGroup> viewWR, int transY, Interpolator interpolator, long duration) {
        ValueAnimator translationValueAnimator = ValueAnimator.ofFloat(0, transY);
        translationValueAnimator.setInterpolator(interpolator);
        translationValueAnimator.setDuration(duration);
        translationValueAnimator.addUpdateListener(new TranslationAnimatorUpdateListener(viewWR.get(), 1, transY));
        return translationValueAnimator;
    }

    @NonNull
    private ValueAnimator generateEnterAlphaShowInAnimator(WeakReference<View>[] viewWR, Interpolator interpolator, long duration, long delay) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaValueAnimator.setStartDelay(delay);
        alphaValueAnimator.setDuration(duration);
        alphaValueAnimator.setInterpolator(interpolator);
        alphaValueAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(viewWR));
        return alphaValueAnimator;
    }

    /**
     * Mode 2 applies the value as it is, so the second page moves down from 0 to transY.
     */
    private ValueAnimator generateExitTranslationFadeOutAnimator(WeakReference<View> viewWR, int transY, Interpolator interpolator, long duration) {
        ValueAnimator translationValueAnimator = ValueAnimator.ofFloat(0, transY);
        translationValueAnimator.setDuration(duration);
        translationValueAnimator.setInterpolator(interpolator);
        translationValueAnimator.addUpdateListener(new TranslationAnimatorUpdateListener(viewWR.get(), 2, transY));
        return translationValueAnimator;
    }


    /**
     * Mode 3 applies v - transY, so the first page returns from -transY to 0.
     */
    private ValueAnimator generateExitTranslationShowInAnimator(WeakReference<ViewGroup> viewWR, int transY, Interpolator interpolator, long duration) {
        ValueAnimator translationValueAnimator = ValueAnimator.ofFloat(0, transY);
        translationValueAnimator.setDuration(duration);
        translationValueAnimator.setInterpolator(interpolator);
        translationValueAnimator.addUpdateListener(new TranslationAnimatorUpdateListener(viewWR.get(), 3, transY));
        return translationValueAnimator;
    }

    /**
     * Mode 0 applies transY - v, so the view comes down from transY to its resting position at 0.
     */
    private ValueAnimator generateEnterTranslationShowInAnimator(WeakReference<View> viewWR, int transY, Interpolator interpolator, long duration) {
        ValueAnimator translationValueAnimator = ValueAnimator.ofFloat(0, transY);
        translationValueAnimator.setInterpolator(interpolator);
        translationValueAnimator.setDuration(duration);
        translationValueAnimator.addUpdateListener(new TranslationAnimatorUpdateListener(viewWR.get(), 0, transY));
        return translationValueAnimator;
    }

    @NonNull
    private ValueAnimator generatorEnterSearchBarShowInAnimator(WeakReference<SearchBar> viewWR, Interpolator interpolator, long duration) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(0, 1f);
        alphaValueAnimator.setDuration(duration);
        alphaValueAnimator.setInterpolator(interpolator);
        alphaValueAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(viewWR.get()));
        return alphaValueAnimator;
    }

    @NonNull
    private ValueAnimator generatorExitSearchBarFadeOutAnimator(WeakReference<SearchBar> viewWR, Interpolator interpolator, long duration) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaValueAnimator.setDuration(duration);
        alphaValueAnimator.setInterpolator(interpolator);
        alphaValueAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(viewWR.get()));
        return alphaValueAnimator;
    }

    @NonNull
    private ValueAnimator generatorExitShowInAnimator(WeakReference<View>[] viewWR, Interpolator interpolator, long duration) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaValueAnimator.setDuration(duration);
        alphaValueAnimator.setInterpolator(interpolator);
        alphaValueAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(viewWR));
        return alphaValueAnimator;
    }

    @NonNull
    private ValueAnimator generateExitFadeOutAnimator(WeakReference<View>[] viewWR, Interpolator interpolator, long duration) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaValueAnimator.setDuration(duration);
        alphaValueAnimator.setInterpolator(interpolator);
        alphaValueAnimator.addUpdateListener(new AlphaAnimatorUpdateListener(viewWR));
        return alphaValueAnimator;
    }

    /**
     * Snaps the first page back to its resting state without animating: translation 0, alpha 1 on
     * every fade view, and the search bar's end transition. Calling end right after start jumps
     * that set to its final values.
     */
    public void resetFirstPageStatus() {
        if (mFirstPageRootViewWR != null) {
            ViewGroup viewGroup = mFirstPageRootViewWR.get();
            if (viewGroup != null) {
                if (viewGroup.getTranslationY() != 0) {
                    viewGroup.setTranslationY(0);
                }
            }
        }
        if (mFirstPageAlphaViewWR != null) {
            for (int i = 0, size = mFirstPageAlphaViewWR.length; i < size; i++) {
                WeakReference<View> weakRef = mFirstPageAlphaViewWR[i];
                if (weakRef != null) {
                    View view = weakRef.get();
                    if (view != null) {
                        if (view.getAlpha() != 1.0f) {
                            view.setAlpha(1.0f);
                        }
                    }
                }
            }
        }

        if (mFirstPageSearchBarWR != null) {
            SearchBar searchBar = mFirstPageSearchBarWR.get();
            if (searchBar != null) {
                AnimatorSet animatorSet = searchBar.endSearchForTransition();
                animatorSet.start();
                animatorSet.end();
            }
        }
    }

    /**
     * Only clears the static reference. This object's fields are untouched, and any caller still
     * holding it keeps using the old state.
     */
    public void reset() {
        sInstance = null;
    }

    /**
     * Applies each animated float as alpha. It accepts either one view or an array of weak
     * references, whichever constructor was used, and collected views are skipped.
     */
    static class AlphaAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private WeakReference<View> mHostViewWR;
        private WeakReference<View>[] mHostViewWRS;

        public AlphaAnimatorUpdateListener(View view) {
            mHostViewWR = new WeakReference<>(view);
        }

        public AlphaAnimatorUpdateListener(WeakReference<View>[] viewWRS) {
            this.mHostViewWRS = viewWRS;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            if (mHostViewWR != null) {
                View host = mHostViewWR.get();
                if (host != null) {
                    host.setAlpha(alpha);
                    DebugLog.debug(TAG, "onAnimationUpdate: alpha = " + alpha + " mHostViewWR.get() = " + host.hashCode());
                }

            }
            if (mHostViewWRS != null) {
                for (int i = 0, length = mHostViewWRS.length; i < length; i++) {
                    WeakReference<View> weakRef = mHostViewWRS[i];
                    if (weakRef != null) {
                        View view = weakRef.get();
                        if (view != null) {
                            view.setAlpha(alpha);
                            DebugLog.debug(TAG, "onAnimationUpdate: alpha = " + alpha + " mHostViewWR.get() = " + view.hashCode());
                        }
                    }

                }
            }
        }
    }

    /**
     * Turns an animated value running from 0 to transY into a vertical translation according to
     * the mode. With transY 200, mode 0 runs 200 to 0, mode 1 runs 0 to -200, mode 2 runs 0 to 200
     * and mode 3 runs -200 to 0.
     */
    static class TranslationAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        // 0: enter show-in, 1: enter fade-out, 2: exit fade-out, 3: exit show-in
        private final int mFlag;
        private final int mTransY;
        private final WeakReference<View> mHostViewWR;

        public TranslationAnimatorUpdateListener(@NonNull View host, int flag, int transY) {
            mHostViewWR = new WeakReference<>(host);
            this.mFlag = flag;
            this.mTransY = transY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float translation = (float) animation.getAnimatedValue();
            // A collected view makes every later frame a no-op instead of failing.
            if (mHostViewWR.get() != null) {
                View view = mHostViewWR.get();
                if (mFlag == 0) {
                    DebugLog.debug(TAG, "onAnimationUpdate: //进入-进入 translation = " + (mTransY - translation) + " mHostViewWR.get() = " + view.hashCode());
                    view.setTranslationY(mTransY - translation);
                } else if (mFlag == 1) {
                    DebugLog.debug(TAG, "onAnimationUpdate: //进入-退出 translation = " + (-translation) + " mHostViewWR.get() = " + view.hashCode());
                    view.setTranslationY(-translation);
                } else if (mFlag == 2) {
                    DebugLog.debug(TAG, "onAnimationUpdate: //退出-退出 translation = " + (translation) + " mHostViewWR.get() = " + view.hashCode());
                    view.setTranslationY(translation);
                } else if (mFlag == 3) {
                    DebugLog.debug(TAG, "onAnimationUpdate: //退出-进入 translation = " + (translation - mTransY) + " mHostViewWR.get() = " + view.hashCode());
                    view.setTranslationY(translation - mTransY);
                }
            }
        }
    }

    /**
     * The host is the manager instance, held weakly. If the manager has been collected, the bar's
     * mode is left as it is.
     */
    static class ExitSearchInternalListener extends AnimatorListenerAdapter {
        private final WeakReference<Object> mHostViewWR;
        private final WeakReference<SearchBar> mSearchBarWR;

        public ExitSearchInternalListener(@NonNull Object host, WeakReference<SearchBar> searchBarWR) {
            mHostViewWR = new WeakReference<>(host);
            this.mSearchBarWR = searchBarWR;
        }

        /**
         * Android also calls this after a cancel, so a cancelled exit still turns off the first
         * bar's animation-transform mode that calculateScaleAndOffset may have set.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            Object host = mHostViewWR.get();
            if (host != null) {
                if (mSearchBarWR != null) {
                    SearchBar searchBar = mSearchBarWR.get();
                    if (searchBar != null) {
                        searchBar.requireSearchAnimManagerTrans(false);
                    }
                }
            }
        }
    }

    /**
     * Finishes an enter: it makes the second page's bar visible and opens the keyboard once the
     * whole set ends.
     */
    static class EnterSearchInternalListener extends AnimatorListenerAdapter {
        private final WeakReference<SearchBar> mHostViewWR;

        public EnterSearchInternalListener(@NonNull SearchBar searchBar) {
            mHostViewWR = new WeakReference<>(searchBar);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            SearchBar host = mHostViewWR.get();
            if (host != null) {
                host.setVisibility(View.VISIBLE);
                showSoft();
            }
        }

        /**
         * Posting makes the keyboard request run on a later pass of the view's message queue
         * rather than inside the animation end callback.
         */
        public void showSoft() {
            SearchBar host = mHostViewWR.get();
            if (host != null) {
                host.post(() -> Utils.showSoftInput(host.getEditText()));
            }
        }
    }

    /**
     * Opens the keyboard for a restored second page, where no enter animation runs. It is posted
     * with a 200 ms delay from showSoft.
     */
    static class ShowSoftInputRunnable implements Runnable {
        private final WeakReference<SearchBar> mHostViewWR;

        public ShowSoftInputRunnable(@NonNull SearchBar searchBar) {
            mHostViewWR = new WeakReference<>(searchBar);
        }

        @Override
        public void run() {
            SearchBar host = mHostViewWR.get();
            if (host != null) {
                Utils.showSoftInput(host.getEditText());
            }
        }
    }
}
