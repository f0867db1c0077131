/*
 * Shows a small card with like and hide actions over a parent view, placed just above an anchor
 * view and animated in and out. Callers chain the constructor, setAnchorView and inflateView, then
 * call show, which defers positioning until the card has a size. When a listener is set, a like
 * tap cross-fades the two like icons, flips wallpaper.tmpLikeState when the animation ends and
 * schedules a dismiss 500 ms later. A hide tap, a tap on the container or hide() dismisses at
 * once. Every dismissal goes through dismissRunnable, which shrinks and fades the card and then
 * detaches the container from its parent.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import app.animation.AnimatorUtil;
import app.animation.AnimatorUtil.PropertyTween;
import app.log.DebugLog;
import com.transsion.widgetslib.util.Utils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.magazineservice.R;

public class LikeHidePopup {

    /**
     * Shared curve for the card's alpha and its 0.8 to 1 scale in both showCard and hideCard.
     */
    private static final Interpolator standardInterpolator = new PathInterpolator(0.25f, 0.2f, 0.25f, 1f);
    /**
     * Drives the icon scale-up in a like switch; its control points lie above 1, so the scale
     * passes 1.0 before settling.
     */
    private static final Interpolator overshootInterpolator = new PathInterpolator(0.25f, 3f, 0.25f, 6f);
    /**
     * Alpha curve for the icon cross-fade.
     */
    private static final Interpolator decelerateInterpolator = new PathInterpolator(0f, 0f, 0f, 1f);

    private Context context;
    private MgzWallpaper wallpaper;

    private View anchorView;
    private View containerView;
    private View cardView;

    /**
     * Non-null only while the card show or hide animation runs; showCard and hideCard return early
     * while it is set, so a second request during a run is ignored rather than queued.
     */
    private ValueAnimator cardAnimator;
    /**
     * Non-null while an icon switch runs; it blocks like and hide taps and a second switch until
     * onAnimationEnd clears it.
     */
    private ValueAnimator switchAnimator;
    private LikeHideListener listener;

    public LikeHidePopup(Context context, MgzWallpaper wallpaper, LikeHideListener listener) {
        super();
        Log.d("LikeHidePopup", "LikeHidePopupUtil");
        this.context = context;
        this.wallpaper = wallpaper;
        this.listener = listener;
    }

    public LikeHidePopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    private void hideCard(View cardView) {
        if (cardAnimator != null) {
            return;
        }
        PropertyTween[] animTweens = new PropertyTween[3];
        PropertyTween tween = new PropertyTween(cardView,
                View.ALPHA, 1, 0, 0, 150, standardInterpolator);
        animTweens[0] = tween;
        tween = new PropertyTween(cardView,
                View.SCALE_X, 1, 0.8f, 0, 150, standardInterpolator);
        animTweens[1] = tween;
        tween = new PropertyTween(cardView,
                View.SCALE_Y, 1, 0.8f, 0, 150, standardInterpolator);
        animTweens[2] = tween;
        cardAnimator = AnimatorUtil.createAnimator(150, animTweens);
        cardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the card animates, the container stops reacting to taps and any pending
                // dismiss is cancelled so it cannot fire mid-animation.
                containerView.setClickable(false);
                containerView.removeCallbacks(dismissRunnable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerView.setClickable(true);
                cardAnimator = null;
                // Once faded out, the container is detached from its ViewGroup, which takes the
                // popup off screen.
                if (containerView != null) {
                    ViewParent parent = containerView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(containerView);
                    }
                }
            }
        });
        cardAnimator.start();
    }

    private void showCard(View cardView) {
        if (cardAnimator != null) {
            return;
        }
        PropertyTween[] animTweens = new PropertyTween[3];
        PropertyTween tween = new PropertyTween(cardView,
                View.ALPHA, 0, 1, 0, 150, standardInterpolator);
        animTweens[0] = tween;
        tween = new PropertyTween(cardView,
                View.SCALE_X, 0.8f, 1, 0, 150, standardInterpolator);
        animTweens[1] = tween;
        tween = new PropertyTween(cardView,
                View.SCALE_Y, 0.8f, 1, 0, 150, standardInterpolator);
        animTweens[2] = tween;
        cardAnimator = AnimatorUtil.createAnimator(150, animTweens);
        cardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                containerView.setClickable(false);
                containerView.removeCallbacks(dismissRunnable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerView.setClickable(true);
                cardAnimator = null;
            }
        });
        cardAnimator.start();
    }

    /**
     * One shared instance, so removeCallbacks can cancel a pending dismiss.
     */
    private final Runnable dismissRunnable = () -> dismiss();

    /**
     * At most one dismiss is pending, since any earlier one is cancelled first; a delay of 0 still
     * goes through the container's queue, so the dismiss runs after the current event.
     */
    private void scheduleDismiss(long delay) {
        containerView.removeCallbacks(dismissRunnable);
        containerView.postDelayed(dismissRunnable, delay);
    }

    private void onContainerClick(View v) {
        DebugLog.debug("LikeHidePopup", "initView mContainer clicked");
        scheduleDismiss(0);
    }

    /**
     * Ignored during an icon switch, and does nothing without a listener. Otherwise tmpLikeState
     * picks the direction, e.g. true animates to unliked. The listener is called at once, while
     * tmpLikeState still holds the old value until the animation ends.
     */
    private void onLikeClick(ImageView unlikeIcon, ImageView likeIcon, View v) {
        if (switchAnimator != null) {
            return;
        }
        if (listener != null) {
            if (wallpaper.tmpLikeState) {
                animateToUnliked(unlikeIcon, likeIcon);
            } else {
                animateToLiked(unlikeIcon, likeIcon);
            }
            listener.onActionClick(likeIcon, R.id.like);
        }
    }

    /**
     * Dismisses first, then reports the hide icon and hide id; ignored during an icon switch.
     */
    private void onHideClick(ImageView hideIcon, View v) {
        if (switchAnimator != null) {
            return;
        }
        scheduleDismiss(0);
        if (listener != null) {
            listener.onActionClick(hideIcon, R.id.hide);
        }
    }

    private void dismiss() {
        DebugLog.debug("LikeHidePopup", "dismiss");
        hideCard(cardView);
    }

    /**
     * Needs inflateView to have run, because the dismiss is posted on containerView.
     */
    public void hide() {
        scheduleDismiss(0);
    }

    public interface LikeHideListener {
        void onActionClick(ImageView icon, int viewId);
    }

    /**
     * Inflating with a non-null root attaches the layout to parent and returns parent, so the
     * container is looked up inside it. A popup left in parent by an earlier call is removed
     * first, so the lookups find the new one.
     */
    public LikeHidePopup inflateView(ViewGroup parent) {
        View oldPopup = parent.findViewById(R.id.like_hide_pop);
        if (oldPopup != null) {
            ViewParent parent1 = oldPopup.getParent();
            if (parent1 instanceof ViewGroup) {
                ((ViewGroup) parent1).removeView(oldPopup);
            }
        }

        View view = LayoutInflater.from(context).inflate(R.layout.popup_like_hide, parent);
        DebugLog.debug("LikeHidePopup", "initView rootView:" + view);
        containerView = view.findViewById(R.id.like_hide_pop);
        cardView = containerView.findViewById(R.id.like_hide_card);
        // INVISIBLE rather than GONE keeps the card in layout, so it gets a real size before
        // positionCard reads it, without being drawn at the wrong spot.
        cardView.setVisibility(View.INVISIBLE);

        ImageView likeIcon = containerView.findViewById(R.id.like_icon);
        ImageView unlikeIcon = containerView.findViewById(R.id.unlike_icon);
        ImageView hideIcon = containerView.findViewById(R.id.hide_icon);

        // Only the icon matching the current like state is shown; e.g. tmpLikeState true shows
        // likeIcon and hides unlikeIcon.
        if (wallpaper.tmpLikeState) {
            likeIcon.setVisibility(View.VISIBLE);
            unlikeIcon.setVisibility(View.GONE);
        } else {
            likeIcon.setVisibility(View.GONE);
            unlikeIcon.setVisibility(View.VISIBLE);
        }

        containerView.setOnClickListener((v) -> onContainerClick(v));
        containerView.findViewById(R.id.like).setOnClickListener((v) -> onLikeClick(unlikeIcon, likeIcon, v));
        containerView.findViewById(R.id.hide).setOnClickListener((v) -> onHideClick(hideIcon, v));

        return this;
    }

    private void positionCard() {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        // In RTL the card's left edge lines up with the anchor's left edge and it scales from its
        // bottom-left corner. Otherwise the right edges line up and it scales from bottom-right,
        // so the pop-in grows out of the corner over the anchor.
        if (cardView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            cardView.setX(location[0]);
            cardView.setPivotX(0);
            cardView.setPivotY(cardView.getHeight());
        } else {
            // Example: an anchor at x 600 with width 100 and a card of width 300 gives card x =
            // 600 + 100 - 300 = 400.
            cardView.setX(location[0] + anchorView.getWidth() - cardView.getWidth());
            cardView.setPivotX(cardView.getWidth());
            cardView.setPivotY(cardView.getHeight());
        }
        // The card's bottom sits 12 dp above the anchor's top; e.g. anchor y 1000, card height 200
        // and 12 dp of 36 px give y 764.
        cardView.setY(location[1] - cardView.getHeight() - Utils.dp2px(context, 12));

        DebugLog.debug("LikeHidePopup", "atView target:" + location[0] + "," + location[1]);
        DebugLog.debug("LikeHidePopup", "atView card:" + cardView.getX() + "," + cardView.getY() + " "
                + cardView.getWidth() + "," + cardView.getHeight());

        cardView.setVisibility(View.VISIBLE);
        showCard(cardView);
    }

    /**
     * Posting on the card defers positioning to a later turn of the UI thread's queue, by which
     * the freshly inflated card normally has a measured size. Call it after inflateView and
     * setAnchorView.
     */
    public void show() {
        cardView.post(() -> {
            positionCard();
        });
    }

    /**
     * Cross-fades from the unliked icon to the liked one: unlike alpha goes 1 to 0, while like
     * alpha goes 0 to 1 and its scale 0.9 to 1. Both icons are visible during the run. At the end
     * only like is shown, tmpLikeState becomes true and the popup dismisses itself after 500 ms.
     */
    public void animateToLiked(ImageView unlike, ImageView like) {
        if (switchAnimator != null) {
            return;
        }
        PropertyTween[] animTweens = new PropertyTween[4];

        PropertyTween tween1 = new PropertyTween(unlike,
                View.ALPHA, 1, 0, 0,
                150, decelerateInterpolator);
        animTweens[0] = tween1;

        PropertyTween tween2 = new PropertyTween(like,
                View.ALPHA, 0, 1, 0,
                350, decelerateInterpolator);
        animTweens[1] = tween2;

        PropertyTween tween3 = new PropertyTween(like,
                View.SCALE_X, 0.9f, 1.0f, 0,
                350, overshootInterpolator);
        animTweens[2] = tween3;

        PropertyTween tween4 = new PropertyTween(like,
                View.SCALE_Y, 0.9f, 1.0f, 0,
                350, overshootInterpolator);
        animTweens[3] = tween4;

        switchAnimator = AnimatorUtil.createAnimator(350, animTweens);
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                containerView.removeCallbacks(dismissRunnable);
                unlike.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                unlike.setVisibility(View.GONE);
                like.setVisibility(View.VISIBLE);
                wallpaper.tmpLikeState = true;
                switchAnimator = null;
                scheduleDismiss(500);
            }
        });
        switchAnimator.start();
    }

    /**
     * Mirror of animateToLiked: like fades out, unlike fades and scales in, and the end sets
     * tmpLikeState to false and schedules the same 500 ms dismiss.
     */
    public void animateToUnliked(ImageView unlike, ImageView like) {
        if (switchAnimator != null) {
            return;
        }
        PropertyTween[] animTweens = new PropertyTween[4];

        PropertyTween tween1 = new PropertyTween(like,
                View.ALPHA, 1, 0, 0,
                150, decelerateInterpolator);
        animTweens[0] = tween1;

        PropertyTween tween2 = new PropertyTween(unlike,
                View.ALPHA, 0, 1, 0,
                350, decelerateInterpolator);
        animTweens[1] = tween2;

        PropertyTween tween3 = new PropertyTween(unlike,
                View.SCALE_X, 0.9f, 1.0f, 0,
                350, overshootInterpolator);
        animTweens[2] = tween3;

        PropertyTween tween4 = new PropertyTween(unlike,
                View.SCALE_Y, 0.9f, 1.0f, 0,
                350, overshootInterpolator);
        animTweens[3] = tween4;

        switchAnimator = AnimatorUtil.createAnimator(350, animTweens);
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                containerView.removeCallbacks(dismissRunnable);
                unlike.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                unlike.setVisibility(View.VISIBLE);
                like.setVisibility(View.GONE);
                wallpaper.tmpLikeState = false;
                switchAnimator = null;
                scheduleDismiss(500);
            }
        });
        switchAnimator.start();
    }

}
