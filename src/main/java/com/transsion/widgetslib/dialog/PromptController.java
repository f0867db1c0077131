/*
 * Builds a bottom-anchored prompt dialog inside a caller-supplied Window and lays it out. Setters
 * only store flags or inflate detached pieces: title, message, custom view, list and button data.
 * installContent then sets the root container as the window content, and setupView places those
 * pieces into one RelativeLayout and, last, inflates a horizontal or vertical button row. Button
 * clicks run through a Handler: a button built from a listener holds a Message aimed at
 * ButtonHandler, and auto-dismiss posts a second message to the same handler. For list dialogs,
 * the nested adapter reaches the checked state in mCheckedItem and mCheckedItems through a weak
 * reference, reading it when binding rows and changing it on clicks.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.effectengine.bounceeffect.IOverScrollDecor;
import com.transsion.effectengine.bounceeffect.IOverScrollListener;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.widgetslib.R;
import com.transsion.widgetslib.adapter.RecyclerAdapter;
import com.transsion.widgetslib.drawable.OSCheckedDrawable;
import com.transsion.widgetslib.drawable.OSRadioDrawable;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.view.damping.DampingLayout;
import com.transsion.widgetslib.view.damping.OSScrollbarLayout;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.log.DebugLog;

/**
 * Holds the views and settings of one dialog. Setters that create views (title, message, custom
 * view, list) must run before installContent, because setupView adds only the pieces that exist
 * when it runs.
 */
public final class PromptController {
    private final Context mContext;
    private final DialogInterface mDialogInterface;
    private final Window mWindow;
    /**
     * Root view handed to the window. Its touch listener consumes every touch and turns outside
     * taps into a dismiss message.
     */
    private final FrameLayout mView;
    /**
     * RelativeLayout that setupView clears and refills with title, message, list and custom view.
     * Its bottom margin reserves the space taken by the button row, or the no-button inset.
     */
    private final RelativeLayout mContainer;
    /**
     * Receives the inflated button row. setupView empties it before each layout pass.
     */
    private final LinearLayout mBtnLayout;

    /**
     * ButtonHandler bound to the dialog. Listener-built button messages and dismiss requests are
     * all dispatched on it, in posting order.
     */
    private final Handler mHandler;
    private final LayoutInflater mInflater;

    /**
     * Stays null until setMessageView receives non-empty text. setupView treats null as "no
     * message".
     */
    private DampingLayout mScrollMessageView;
    private LinearLayout mTitleView;
    private FrameLayout mFrameContainer;
    private View dividerView;

    /**
     * Either a RecyclerView or a compat ListView, depending on which list setter ran last.
     * setupView adds its parent, not the list itself.
     */
    private View mListView;
    /**
     * Inflated by calculateAndUpdateLayout from the vertical or horizontal button layout. It is
     * added to mBtnLayout only at the end of setBtnHeight.
     */
    private View buttonsView;

    private Drawable mIcon;

    /**
     * These stay null until setupButtons inflates the row, so they are null before installContent
     * and whenever no button was configured.
     */
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonNeutral;

    private CharSequence mButtonPositiveText = null;
    private CharSequence mButtonNegativeText = null;
    private CharSequence mButtonNeutralText = null;

    /**
     * Template messages. Every click sends a copy made with Message.obtain, so the stored template
     * can be sent again on the next click.
     */
    private Message mButtonPositiveMessage;
    private Message mButtonNegativeMessage;
    private Message mButtonNeutralMessage;

    /**
     * Set only by setButton, and only for non-empty text. countButtons and the layout rules read
     * them.
     */
    private boolean mHasPositiveButton;
    private boolean mHasNegativeButton;
    private boolean mHasNeutralButton;

    /**
     * Index of the single-choice selection, with -1 meaning none. ContentAdapter reads and writes
     * it through its weak reference.
     */
    public int mCheckedItem = -1;
    /**
     * One entry per list item once dealCheckItems has run. ContentAdapter toggles entries in
     * place.
     */
    public boolean[] mCheckedItems;

    /**
     * Outside-touch dismissal needs both this flag and mCancelOutSide to be true.
     */
    private boolean mCancelable;
    private boolean mCancelOutSide;
    /**
     * Can be set by the caller, but calculateAndUpdateLayout overwrites it whenever at least one
     * button exists.
     */
    private boolean mIsButtonVertical = false;
    /**
     * Starting enabled state of the positive button. A false value also lets
     * setListPositiveButtonStatus re-enable the button once an item is checked.
     */
    private boolean mPositiveButtonEnable = true;
    private boolean mIsInputDialog;
    /**
     * When true, every button click also posts a dismiss message after the button's own message.
     */
    private boolean mAutoDismiss = true;
    private boolean mIsAppDialogFragment = false;
    private boolean mIsAlert;
    /**
     * Set only by setSingleChecked. While present, the positive button's enabled state follows its
     * checked state instead of mPositiveButtonEnable.
     */
    private CheckedTextView mCheckedView;
    /**
     * Set only when a ContentAdapter goes through the RecyclerView generateListView. Click
     * handlers use it to update selection state.
     */
    private ContentAdapter mContentAdapter;

    /**
     * Bottom margin applied to mContainer when the dialog has no buttons.
     */
    private int mNoBtnBottomInsets;
    /**
     * Height of the custom view as measured inside setView. The posted check in setupView compares
     * it with the laid-out height to detect clipping.
     */
    private int mFrameContainerTrueHeight;
    /**
     * setupView checks for the value 1, which, for input dialogs, places the message below the
     * custom view.
     */
    private int mInputMessagePosition;

    /**
     * Shared by all three buttons. It identifies the clicked button by comparing the view with
     * each button field, then sends that button's message copy, if any, before the optional
     * dismiss.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            }
            if (m != null) {
                // Delivers the copy to whatever target the template carries. For listener-built
                // messages that is mHandler, which calls the listener.
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            if (mAutoDismiss) {
                // The dialog travels as obj because ButtonHandler's dismiss case casts obj to
                // DialogInterface.
                mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                        .sendToTarget();
            }
        }
    };


    public PromptController(Context context, final DialogInterface di, Window window) {
        mContext = context;
        mDialogInterface = di;
        mWindow = window;
        mHandler = new ButtonHandler(di);
        mInflater = LayoutInflater.from(mContext);
        // requestFeature must be called before any content is set on the window, which here first
        // happens in installContent. Calling it after that throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        // Inflated without a parent, so the window supplies the root's layout parameters once
        // installContent sets it as content.
        mView = (FrameLayout) mInflater.inflate(R.layout.os_prompt_dialog_container, null);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCancelable && mCancelOutSide
                        && shouldCloseOnTouch(mContext, event)) {
                    mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                            .sendToTarget();
                }
                // Returning true for every event means touches on the container never fall
                // through, whether or not they lead to a dismiss.
                return true;
            }
        });
        mContainer = mView.findViewById(R.id.mContainer);
        mBtnLayout = mView.findViewById(R.id.btnLayout);
    }

    /**
     * Depth-first search that reports whether v, or any visible descendant, accepts text input. v
     * itself is tested regardless of its own visibility. Children are scanned from last to first,
     * and the search stops at the first match. Example: a LinearLayout holding a GONE EditText and
     * a visible TextView returns false.
     */
    static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && canTextInput(v)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the touch position relative to decorView and widens the decor bounds by the scaled
     * window touch slop on every side. Example: with a slop of 16 px and a width of 1080 px, x =
     * 1096 still counts as inside and x = 1097 as outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event, View decorView) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Yields 0 to 3. Callers divide by it only after checking that it is positive.
     */
    private int countButtons() {
        return (mHasPositiveButton ? 1 : 0) + (mHasNegativeButton ? 1 : 0) + (mHasNeutralButton ? 1 : 0);
    }

    /**
     * Sizes mCheckedItems to the item count. If the lengths match, the caller's own array is kept
     * and later toggles write into it. Otherwise a new array copies the overlapping prefix and
     * pads with false. Example: 4 items with [true, false] give [true, false, false, false]. A
     * null input gives all false.
     */
    private void dealCheckItems(CharSequence[] items, boolean[] checkedItems) {
        if (checkedItems == null) {
            mCheckedItems = new boolean[items.length];
        } else {
            if (items.length == checkedItems.length) {
                mCheckedItems = checkedItems;
            } else {
                mCheckedItems = new boolean[items.length];
                for (int i = 0; i < items.length; i++) {
                    mCheckedItems[i] = i < checkedItems.length && checkedItems[i];
                }
            }
        }
    }

    /**
     * Places the message or list block directly under the title, whose id setupView assigns.
     */
    private RelativeLayout.LayoutParams getLayoutParamsContentLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.os_module_dialog_damping_layout_title);
        return lp;
    }

    /**
     * Places a custom view below the sibling carrying the message content id. Used when the dialog
     * has a message above the custom view.
     */
    private RelativeLayout.LayoutParams getLayoutParamsCustomLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.os_module_dialog_damping_layout_content);
        return lp;
    }

    /**
     * Places the custom view directly under the title. This serves the layout where the message
     * sits beneath the custom view.
     */
    private RelativeLayout.LayoutParams getLayoutParamsCustomLayoutBelowTitle() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.os_module_dialog_damping_layout_title);
        return lp;
    }

    /**
     * Places the message below the custom view, with top and bottom margins taken from the
     * input-message dimensions.
     */
    private RelativeLayout.LayoutParams getLayoutParamsCustomMessage() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.os_module_dialog_custom_view);
        lp.topMargin = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.os_dialog_input_message_margin_top);
        lp.bottomMargin = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.os_dialog_input_message_margin_bottom);
        return lp;
    }

    /**
     * Pins the title to the container top. setupView adds the title last, so the other rules
     * already reference its id.
     */
    private RelativeLayout.LayoutParams getLayoutParamsTitleLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return lp;
    }

    /**
     * Same traversal as canTextInput, except the view must itself be visible before it can match
     * as an OSDateTimePicker. Invisible subtrees are never entered.
     */
    private boolean hasPickView(View v) {
        if (v.getVisibility() == View.VISIBLE && v instanceof OSDateTimePicker) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && hasPickView(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the horizontal row with exactly positive and negative buttons. That case is
     * the one that shows the divider between them.
     */
    private boolean haveHorPNOnly() {
        return (!mIsButtonVertical) && mHasPositiveButton && mHasNegativeButton && !mHasNeutralButton;
    }

    /**
     * setupView uses this to place the message below the custom view instead of above it.
     */
    private boolean isBottomMsgInputDialog() {
        return mIsInputDialog && mInputMessagePosition == 1;
    }

    private void logDialogSize() {
        DebugLog.debug("widgetslib.Utils", "dialog width: " + mView.getWidth() + ", height: " + mView.getHeight());
    }

    /**
     * Reserves only the no-button inset at the bottom of mContainer, since no row will be added.
     */
    private void noButtonInsets() {
        FrameLayout.LayoutParams containerLayoutParams
                = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        containerLayoutParams.setMargins(0, 0, 0, mNoBtnBottomInsets);
    }

    /**
     * Fills each inflated button with its text, size check and shared listener, and hides the
     * missing ones. It then adds the row and reserves room for it through mContainer's bottom
     * margin. Example, horizontal and not an input dialog: margin = button height + os_space050.
     * Vertical with three buttons: 3 × vertical height + button margin bottom + os_space050.
     */
    private void setBtnHeight() {
        if (haveHorPNOnly() && dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }
        if (mHasPositiveButton) {
            mButtonPositive.setText(mButtonPositiveText);
            setBtnTextExceedSize(mButtonPositive);
            mButtonPositive.setOnClickListener(mButtonListener);

            // A single-checked view takes precedence over setPositiveButtonEnable, so the button
            // starts enabled only if the checkbox is already checked.
            if (mCheckedView != null) {
                mButtonPositive.setEnabled(mCheckedView.isChecked());
            } else {
                mButtonPositive.setEnabled(mPositiveButtonEnable);
            }
            if (mIsAlert) {
                mButtonPositive.setTextColor(ContextCompat.getColor(mContext,
                        R.color.os_dialog_positive_btn_alert_color));
            }
        } else {
            mButtonPositive.setVisibility(View.GONE);
        }

        if (mHasNegativeButton) {
            mButtonNegative.setText(mButtonNegativeText);
            setBtnTextExceedSize(mButtonNegative);
            mButtonNegative.setOnClickListener(mButtonListener);
        } else {
            mButtonNegative.setVisibility(View.GONE);
        }

        if (mHasNeutralButton) {
            mButtonNeutral.setText(mButtonNeutralText);
            setBtnTextExceedSize(mButtonNeutral);
            mButtonNeutral.setOnClickListener(mButtonListener);
        } else {
            mButtonNeutral.setVisibility(View.GONE);
        }

        // With all three buttons stacked, the negative button is given the positive button's text
        // colour list.
        if (mIsButtonVertical && mHasPositiveButton && mHasNegativeButton && mHasNeutralButton) {
            mButtonNegative.setTextColor(ContextCompat.getColorStateList(mContext,
                    R.color.os_dialog_positive_btn_text_color));
        }

        // Added only now, after every button is configured. buttonsView was inflated detached,
        // with mBtnLayout supplying its layout parameters.
        mBtnLayout.addView(buttonsView);

        if (mContainer != null) {
            int bottomBtnH = (int) mContext.getResources().getDimension(R.dimen.os_dialog_button_height);
            if (mIsButtonVertical) {
                int verticalBottomBtnH = (int) mContext.getResources()
                        .getDimension(R.dimen.os_dialog_button_height_vertical);
                // In the vertical layout the row grows by one vertical button height for each
                // configured button. Example: two buttons give 2 ×
                // os_dialog_button_height_vertical.
                bottomBtnH = (mHasPositiveButton ? 1 : 0) * verticalBottomBtnH +
                        (mHasNegativeButton ? 1 : 0) * verticalBottomBtnH +
                        (mHasNeutralButton ? 1 : 0) * verticalBottomBtnH;
            }
            // Input dialogs reserve only the button height, without the extra bottom margin and
            // padding used otherwise.
            if (mIsInputDialog) {
                FrameLayout.LayoutParams containerLayoutParams
                        = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
                containerLayoutParams.setMargins(0, 0, 0, bottomBtnH);
            } else {
                int containerMarginBottom = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.os_dialog_button_margin_bottom);
                int mBottomPadding = mContext.getResources().getDimensionPixelSize(R.dimen.os_space050);
                int totalContainerMarginBottom = mIsButtonVertical
                        ? containerMarginBottom + mBottomPadding
                        : mBottomPadding;
                FrameLayout.LayoutParams containerLayoutParams
                        = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
                containerLayoutParams.setMargins(0, 0, 0, bottomBtnH + totalContainerMarginBottom);
            }
        }
    }

    /**
     * Chooses the label with the most characters, not the widest one. Because the comparison uses
     * >=, the later of two equal-length labels wins. Example: "OK", "Cancel", "Delete" picks
     * "Delete". That label is then measured in pixels at the button text size, compared with the
     * room each button would get, and the matching row layout is inflated before setBtnHeight
     * fills it.
     */
    private void calculateAndUpdateLayout(String... values) {
        String longestItem = "";
        int maxLength = 0;
        for (String item : values) {
            if (item.length() >= maxLength) {
                maxLength = item.length();
                longestItem = item;
            }
        }

        // A fresh Paint set only to the button text size. The measurement ignores the button's
        // typeface and letter spacing.
        Paint paint = new Paint();
        paint.setTextSize(mContext.getResources()
                .getDimensionPixelSize(R.dimen.os_dialog_button_text_size));
        float longestItemWidth = paint.measureText(longestItem);
        int horPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.os_dialog_padding_left_right) * 2;
        if (countButtons() > 0) {
            int screenWidth = Utils.getScreenWidth(mContext);
            int WINDOW_MIN_WIDTH = Utils.dp2px(mContext, 16);
            // Whenever at least one button counts, this assignment replaces any orientation set
            // earlier by setButtonVertical or setupButtons. countButtons() is zero only when there
            // is no button, so in that case the earlier orientation stands and the
            // division is skipped. Example: a 1080 px screen, 48 px for the 16 dp margin, two
            // buttons and 96 px of padding each gives (1080 - 96 - 192) / 2 = 396 px. A longest
            // label measuring more than 396 px stacks the buttons. The integer division truncates
            // before the float compare.
            mIsButtonVertical = longestItemWidth >
                    ((screenWidth - WINDOW_MIN_WIDTH * 2 - countButtons() * horPadding) / countButtons());
        }
        int layoutRes = mIsButtonVertical
                ? R.layout.os_prompt_dialog_buttons_vertical
                : R.layout.os_prompt_dialog_buttons_horizontal;
        // Passing mBtnLayout as the parent without attaching it gives the row the correct
        // layout-parameter type for the addView in setBtnHeight.
        buttonsView = mInflater.inflate(layoutRes, mBtnLayout, false);
        dividerView = buttonsView.findViewById(R.id.view_divider);
        mButtonPositive = buttonsView.findViewById(R.id.btn_positive);
        mButtonNegative = buttonsView.findViewById(R.id.btn_negative);
        mButtonNeutral = buttonsView.findViewById(R.id.btn_neutral);
        setBtnHeight();
    }

    private void setBtnTextExceedSize(final Button btn) {
        btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first, so the check runs once even though the text size change triggers
                // another layout.
                btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (btn.getLayout().getEllipsisCount(0) > 0) {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mContext.getResources().getDimensionPixelSize(R.dimen.os_fontsize_h3));
                }
            }
        });
    }

    /**
     * Shows the icon in the title's image view and repads the title text from the title padding
     * dimensions, so the text sits alongside the icon.
     */
    private void setIconContent(Drawable icon) {
        ImageView iconImg = mTitleView.findViewById(R.id.iconImg);
        TextView textTitle = mTitleView.findViewById(R.id.text_title);
        if (iconImg != null) {
            iconImg.setVisibility(View.VISIBLE);
            iconImg.setImageDrawable(icon);
        }
        if (textTitle != null) {
            int paddingEnd = (int) mContext.getResources().getDimension(R.dimen.os_dialog_title_padding_end);
            int paddingBottom = (int) mContext.getResources()
                    .getDimension(R.dimen.os_dialog_title_padding_bottom);
            textTitle.setPadding(paddingBottom, 0, paddingEnd, 0);
        }
    }

    private void setListPositiveButtonStatus() {
        // Acts only when the positive button started disabled; it then enables once at least one
        // item is checked. ContentAdapter counts mCheckedItems, or mCheckedItem in single mode,
        // and a ListView uses its own checked count.
        if (!mPositiveButtonEnable && mButtonPositive != null && mListView != null) {
            if (mContentAdapter != null) {
                mButtonPositive.setEnabled(mContentAdapter.getCheckedItemCount() > 0);
            } else {
                // A ListView reports checked items only in a choice mode. The compat single-choice
                // setter sets CHOICE_MODE_SINGLE for that reason.
                if (mListView instanceof ListView) {
                    mButtonPositive.setEnabled(((ListView) mListView)
                            .getCheckedItemCount() > 0);
                }
            }
        }
    }

    /**
     * Chooses the row orientation inputs and builds the row. When no button exists, only the
     * no-button inset is applied and the three button fields stay null.
     */
    private void setupButtons(boolean hasCutomViewCompat) {
        if (!mHasPositiveButton && !mHasNegativeButton && !mHasNeutralButton) {
            noButtonInsets();
            return;
        }
        // Only considered when a custom view exists. It looks for a visible text editor inside
        // that view.
        if (hasCutomViewCompat && canTextInput(mFrameContainer)) {
            mIsButtonVertical = false;
        }
        if (Utils.isSecondHome(mContext)) {
            mIsButtonVertical = true;
        }

        // Null labels become empty strings so calculateAndUpdateLayout can compare their lengths.
        String positiveButtonText = mButtonPositiveText != null ? mButtonPositiveText.toString() : "";
        String negativeButtonText = mButtonNegativeText != null ? mButtonNegativeText.toString() : "";
        String neutralButtonText = mButtonNeutralText != null ? mButtonNeutralText.toString() : "";
        calculateAndUpdateLayout(positiveButtonText, negativeButtonText, neutralButtonText);

    }

    /**
     * Rebuilds the container from the pieces that currently exist. First the title gets its id so
     * BELOW rules can find it. Then the message, list and custom view are added in that order of
     * precedence, the title is added last if still missing, and the buttons follow. Both
     * containers are emptied first, so a second call does not duplicate children.
     */
    private void setupView() {
        mContainer.removeAllViews();
        mBtnLayout.removeAllViews();

        boolean hasTitle = mTitleView != null;
        boolean hasMessage = mScrollMessageView != null;
        boolean hasCustomView = mFrameContainer != null;
        boolean hasListView = mListView != null;

        if (hasTitle) {
            mTitleView.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.os_altitude_secondary_color));
            // The BELOW rules in the layout helpers and in the posted list adjustment all refer to
            // this id.
            mTitleView.setId(R.id.os_module_dialog_damping_layout_title);
        }

        // A bottom-message input dialog skips this branch because its message is added later,
        // below the custom view.
        if (hasMessage && !isBottomMsgInputDialog()) {
            if (hasTitle) {
                mScrollMessageView.setPadding(0,
                        (int) mContext.getResources().getDimension(R.dimen.os_dialog_message_padding_top),
                        0, 0);
            } else {
                if (hasCustomView) {
                    mScrollMessageView.setPadding(0, 0, 0,
                            (int) mContext.getResources().getDimension(R.dimen.os_dialog_message_padding_bottom));
                } else {
                    mScrollMessageView.setPadding(0, 0, 0, 0);
                }
            }

            if (hasTitle) {
                mContainer.addView(mScrollMessageView, getLayoutParamsContentLayout());
            } else {
                mContainer.addView(mScrollMessageView);
            }
        }

        // A list is placed only when there is no message, so with both set, the message wins and
        // the list never enters the container.
        if (hasListView && !hasMessage) {
            // The list's parent is the inflated list root, which wraps the list in its scrollbar
            // layout. Adding the parent keeps that wrapper.
            ViewGroup p = (ViewGroup) mListView.getParent();
            if (hasTitle) {
                mContainer.addView(p, getLayoutParamsContentLayout());
            } else {
                mContainer.addView(p);
            }
        }

        if (hasListView && hasTitle) {
            TextView titleView = getTitleView();
            if (null != titleView) {
                titleView.setPaddingRelative((int) mContext.getResources().getDimension(R.dimen.os_dialog_padding_left_right),
                        0, (int) mContext.getResources().getDimension(R.dimen.os_dialog_title_padding_end),
                        (int) mContext.getResources().getDimension(R.dimen.os_dialog_title_padding_bottom));
                // A titled list with no buttons gets the list bottom margin as container padding
                // in place of button space.
                if (!(mHasPositiveButton || mHasNegativeButton || mHasNeutralButton)) {
                    mContainer.setPadding(0, 0, 0, (int) mContext.getResources()
                            .getDimension(R.dimen.os_list_dialog_margin_bottom));
                }
            }
        }

        // An untitled list clears any container padding so the list reaches the edges.
        if (hasListView && !hasTitle) {
            mContainer.setPadding(0, 0, 0, 0);
        }

        if (hasCustomView) {
            if (hasMessage) {
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) mScrollMessageView.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mScrollMessageView.setLayoutParams(layoutParams);
            } else if (hasListView) {
                ViewGroup p = (ViewGroup) mListView.getParent();
                int index = mContainer.indexOfChild(p);
                if (index != -1) {
                    RelativeLayout.LayoutParams layoutParams
                            = (RelativeLayout.LayoutParams) mFrameContainer.getLayoutParams();
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.os_damp_list_view_parent);
                    mFrameContainer.setLayoutParams(layoutParams);
                }
            }
            if (hasMessage) {
                // Order matters: the custom view goes in under the title first, then the message
                // below it. The elevation of -1 draws the message beneath the custom view where
                // they overlap.
                if (isBottomMsgInputDialog()) {
                    mContainer.addView(mFrameContainer, getLayoutParamsCustomLayoutBelowTitle());
                    mFrameContainer.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.os_altitude_secondary_color));
                    mContainer.addView(mScrollMessageView, getLayoutParamsCustomMessage());
                    mScrollMessageView.setElevation(-1f);
                } else {
                    mFrameContainer.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.os_altitude_secondary_color));
                    mContainer.addView(mFrameContainer, getLayoutParamsCustomLayout());
                }
            } else {
                if (hasListView) {
                    final ViewGroup p = (ViewGroup) mListView.getParent();
                    // Posted so the check runs after layout, when real heights exist. If the list
                    // parent is shorter than the list, or the custom view came out shorter than
                    // its measured height, the custom view is pinned to the bottom and the list
                    // parent is constrained between title and custom view. Example: a 600 px list
                    // in a 400 px parent triggers the change.
                    p.post(new Runnable() {
                        @Override
                        public void run() {
                            if (p.getHeight() < mListView.getHeight() ||
                                    (mFrameContainerTrueHeight > 0
                                            && mFrameContainer.getHeight() < mFrameContainerTrueHeight)) {
                                RelativeLayout.LayoutParams cslp = (RelativeLayout.LayoutParams) mFrameContainer.getLayoutParams();
                                cslp.removeRule(RelativeLayout.BELOW);
                                cslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                mFrameContainer.setLayoutParams(cslp);
                                RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) p.getLayoutParams();
                                cslp.removeRule(RelativeLayout.BELOW);
                                plp.addRule(RelativeLayout.BELOW, R.id.os_module_dialog_damping_layout_title);
                                plp.addRule(RelativeLayout.ABOVE, R.id.os_module_dialog_custom_view);
                                p.setLayoutParams(plp);
                            }
                        }
                    });
                    mFrameContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.os_altitude_secondary_color));
                    // Added without new parameters, so it keeps the ones set above, including the
                    // rule placing it below the list root.
                    mContainer.addView(mFrameContainer);
                } else {
                    mContainer.addView(mFrameContainer, getLayoutParamsContentLayout());
                }
            }
        }
        // The title is added last, and only once. ALIGN_PARENT_TOP places it regardless of
        // insertion order.
        if (hasTitle && mContainer.indexOfChild(mTitleView) == -1) {
            mContainer.addView(mTitleView, getLayoutParamsTitleLayout());
        }

        // Buttons come last because setBtnHeight reads mCheckedView and overwrites mContainer's
        // bottom margin.
        setupButtons(hasCustomView);
    }

    /**
     * Returns null before installContent, when no button was configured, and for any id other than
     * the three DialogInterface button constants.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    public CheckedTextView getCheckedView() {
        return mCheckedView;
    }

    public boolean getIsAppDialogFragment() {
        return mIsAppDialogFragment;
    }

    public View getListView() {
        return mListView;
    }

    public int getNoBtnBottomInsets() {
        return mNoBtnBottomInsets;
    }

    /**
     * Null when no title layout was ever inflated.
     */
    public TextView getTitleView() {
        TextView titleView = null;
        if (mTitleView != null) {
            titleView = mTitleView.findViewById(R.id.text_title);
        }
        return titleView;
    }

    /**
     * True when the dialog is flagged as an input dialog, or when a visible text editor is found
     * in the container or in the custom view, checked in that order.
     */
    public boolean haveInputAbility() {
        if (mIsInputDialog) {
            return true;
        }
        if (mContainer != null && canTextInput(mContainer)) {
            return true;
        }
        if (mFrameContainer != null && canTextInput(mFrameContainer)) {
            return true;
        }
        return false;
    }

    /**
     * Must run once, after all content setters. The content view is set first, then the window
     * animation, then setupView builds the children inside the attached root.
     */
    public void installContent() {
        mWindow.setContentView(mView);
        mWindow.setWindowAnimations(R.style.OsInputDialogAnimStyle);
        setupView();
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return mCancelOutSide;
    }

    /**
     * Only a compat ListView reaches the listener. RecyclerView lists are skipped silently.
     */
    public void onPrepareListView(PromptParams.OnPrepareListViewListener listener) {
        if (mListView instanceof ListView) {
            listener.onPrepareListView((ListView) mListView);
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    /**
     * Recolours title, message, buttons and divider for the dark variant. The buttons and divider
     * exist only after installContent. The title text is looked up through mContainer, so it is
     * found only once setupView has added the title.
     */
    public void setBlackMode() {
        setTitleViewBg(ContextCompat.getColor(mContext, R.color.os_altitude_secondary_black_color));

        if (mContainer != null) {
            if (mTitleView != null) {
                TextView titleView = mContainer.findViewById(R.id.text_title);
                titleView.setTextColor(ContextCompat.getColor(mContext,
                        R.color.os_text_primary_ims_color));
            }
        }
        if (mScrollMessageView != null) {
            TextView msg = mScrollMessageView.findViewById(R.id.text_message);
            if (null != msg) {
                msg.setTextColor(ContextCompat.getColor(mContext,
                        R.color.os_text_primary2_ims_color));
            }
        }

        if (mButtonNegative != null) {
            // StateListDrawable uses the first state set that matches. Pressed therefore comes
            // before disabled, and the empty set acts as the fallback.
            StateListDrawable mPositiveWindowBackground = new StateListDrawable();

            mPositiveWindowBackground.addState(new int[]{android.R.attr.state_pressed},
                    ContextCompat.getDrawable(mContext, R.drawable.os_press_primary_bg_ims_press));
            mPositiveWindowBackground.addState(new int[]{-android.R.attr.state_enabled},
                    ContextCompat.getDrawable(mContext, R.drawable.os_press_primary_bg_normal));

            mPositiveWindowBackground.addState(new int[]{},
                    ContextCompat.getDrawable(mContext, R.drawable.os_press_primary_bg_normal));

            mButtonNegative.setBackground(mPositiveWindowBackground);

            mButtonNegative.setTextColor(ContextCompat.getColor(mContext, R.color.os_text_secondary_ims_color));
        }
        if (mButtonPositive != null) {
            StateListDrawable mPositiveWindowBackground = new StateListDrawable();

            mPositiveWindowBackground.addState(new int[]{android.R.attr.state_pressed},
                    ContextCompat.getDrawable(mContext, R.drawable.os_press_primary_bg_ims_press));
            mPositiveWindowBackground.addState(new int[]{-android.R.attr.state_enabled},
                    ContextCompat.getDrawable(mContext, R.drawable.os_press_primary_bg_normal));

            mPositiveWindowBackground.addState(new int[]{},
                    ContextCompat.getDrawable(mContext, R.drawable.os_press_primary_bg_normal));

            mButtonPositive.setBackground(mPositiveWindowBackground);
        }

        // Shows the divider in the dark colour, but only for the horizontal positive-plus-negative
        // row.
        if (haveHorPNOnly() && dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
            dividerView.setBackgroundColor(mContext.getColor(R.color.os_color_white8));
        }

    }

    /**
     * Stores one button's text and message. Empty text is ignored outright, which also drops the
     * listener and leaves the button absent. A supplied msg takes precedence over listener.
     * Otherwise the handler message carries what = whichButton and obj = listener, which
     * ButtonHandler uses to call onClick. Setting the same button twice replaces the earlier
     * values.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {

        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                mHasPositiveButton = true;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                mHasNegativeButton = true;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralMessage = msg;
                mHasNeutralButton = true;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * calculateAndUpdateLayout recomputes the orientation whenever a button exists, so this value
     * matters only if no button exists at that point.
     */
    public void setButtonVertical(boolean vertical) {
        mIsButtonVertical = vertical;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancelOutSide) {
        mCancelOutSide = cancelOutSide;
    }

    /**
     * For a RecyclerView list only the field changes, and ContentAdapter applies it on the next
     * bind. A compat ListView is also checked and scrolled to the position right away.
     */
    public void setCheckedItem(int checkedItem) {
        mCheckedItem = checkedItem;
        if (mListView instanceof ListView) {
            ((ListView) mListView).setItemChecked(checkedItem, true);
            ((ListView) mListView).setSelection(checkedItem);
        }
    }

    /**
     * Does nothing until a message view exists. The paint flag is touched only when the requested
     * value differs from the current one.
     */
    public void setElegantTextHeight(boolean elegant) {
        if (mScrollMessageView != null) {
            TextView message = mScrollMessageView.findViewById(R.id.text_message);
            if (message != null) {
                boolean needUpdate = elegant != message.getPaint().isElegantTextHeight();
                if (needUpdate) {
                    message.setElegantTextHeight(elegant);
                }
            }
        }
    }

    /**
     * Skipped only when both the new icon and the stored one are null. Otherwise the title layout
     * is created if needed before the icon is shown, so a null icon after a real one still goes
     * through setIconContent.
     */
    public void setIcon(Drawable icon) {
        if ((mIcon != icon) || (icon != null)) {
            if (mTitleView == null) {
                mTitleView = (LinearLayout) mInflater.inflate(R.layout.os_prompt_dialog_title, mContainer, false);
            }
            setIconContent(icon);
            mIcon = icon;
        }
    }

    public void setInputMessagePosition(int position) {
        mInputMessagePosition = position;
    }

    public void setIsAlert(boolean isAlert) {
        mIsAlert = isAlert;
    }

    public void setIsAppDialogFragment(boolean isAppDialogFragment) {
        mIsAppDialogFragment = isAppDialogFragment;
    }

    public void setIsInputDialog(boolean isInputDialog) {
        this.mIsInputDialog = isInputDialog;
    }

    /**
     * Uses a plain ContentAdapter (mode 0) with no check marks. A click calls the listener and
     * then dismisses.
     */
    public void setList(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        setList(new ContentAdapter(Arrays.asList(items)), listener);
    }

    public void setMultiChoiceList(CharSequence[] items, boolean[] checkedItems,
            final DialogInterface.OnMultiChoiceClickListener listener) {
        // Runs before the adapter is built, so the first bind already sees an array sized to the
        // items.
        dealCheckItems(items, checkedItems);
        setMultiChoiceList(new ContentAdapter(Arrays.asList(items), ContentAdapter.MODE_MULTI), listener);
    }

    public void setSingleChoiceList(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        setSingleChoiceList(new ContentAdapter(Arrays.asList(items), ContentAdapter.MODE_SINGLE), listener);
    }

    /**
     * The click listener reaches the list only when the adapter is a RecyclerAdapter. Dismissal
     * follows a click only when a listener was supplied.
     */
    public void setList(RecyclerView.Adapter<?> adapter, final DialogInterface.OnClickListener listener) {
        mListView = generateListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (listener != null) {
                    listener.onClick(mDialogInterface, which);
                    mDialogInterface.dismiss();
                }
            }
        });
    }

    public void setSingleChoiceList(RecyclerView.Adapter<?> adapter, final DialogInterface.OnClickListener listener) {
        mListView = generateListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (listener != null) {
                    listener.onClick(mDialogInterface, which);
                }
                if (mContentAdapter != null) {
                    mContentAdapter.setSelectedPst(which);
                }
                setListPositiveButtonStatus();
            }
        });
    }

    /**
     * Reads every row after the cursor's current position. A missing label column makes
     * getColumnIndex return -1, the read throws, and the exception is printed, so no list is set.
     * The cursor is left open.
     */
    public void setList(Cursor cursor, String labelColumn, final DialogInterface.OnClickListener listener) {
        try {
            List<CharSequence> items = new ArrayList<>();
            while (cursor.moveToNext()) {
                items.add(cursor.getString(cursor.getColumnIndex(labelColumn)));
            }
            setList(new ContentAdapter(items), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMultiChoiceList(Cursor cursor, String labelColumn, String isCheckedColumn,
            DialogInterface.OnMultiChoiceClickListener listener) {
        try {
            List<CharSequence> items = new ArrayList<>();
            List<Boolean> checked = new ArrayList<>();
            // A null or missing checked column yields -1, which marks every item unchecked.
            // Otherwise a row counts as checked only when the column holds exactly 1.
            int checkedIndex = isCheckedColumn == null ? -1 : cursor.getColumnIndex(isCheckedColumn);
            while (cursor.moveToNext()) {
                items.add(cursor.getString(cursor.getColumnIndex(labelColumn)));
                checked.add(checkedIndex >= 0 && cursor.getInt(checkedIndex) == 1);
            }
            boolean[] checkedItems = new boolean[checked.size()];
            for (int i = 0; i < checkedItems.length; i++) {
                checkedItems[i] = checked.get(i);
            }
            dealCheckItems(items.toArray(new CharSequence[0]), checkedItems);
            setMultiChoiceList(new ContentAdapter(items, ContentAdapter.MODE_MULTI), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSingleChoiceList(Cursor cursor, String labelColumn, final DialogInterface.OnClickListener listener) {
        try {
            List<CharSequence> items = new ArrayList<>();
            while (cursor.moveToNext()) {
                items.add(cursor.getString(cursor.getColumnIndex(labelColumn)));
            }
            setSingleChoiceList(new ContentAdapter(items, ContentAdapter.MODE_SINGLE), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the list layout detached and wires a vertical RecyclerView. The returned list's
     * parent is the root that setupView later adds. Only a ContentAdapter is stored and given a
     * weak link back to this controller, so other adapters leave mContentAdapter unchanged.
     * Overscroll bounce is added unless Utils.VERSION_T_GO is set, and overscroll deltas are
     * forwarded to the scrollbar layout when the parent is an OSScrollbarLayout.
     */
    private RecyclerView generateListView(RecyclerView.Adapter<?> adapter, AdapterView.OnItemClickListener listener) {
        View root = mInflater.inflate(R.layout.os_prompt_dialog_list, mContainer, false);

        RecyclerView listView = root.findViewById(R.id.os_damp_list_view);
        listView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        if (adapter instanceof RecyclerAdapter) {
            ((RecyclerAdapter<?, ?>) adapter).setOnItemClickListener(listener);
            if (adapter instanceof ContentAdapter) {
                mContentAdapter = (ContentAdapter) adapter;
                mContentAdapter.setWeakReference(this);
            }
        }
        listView.setAdapter(adapter);

        if (!Utils.VERSION_T_GO) {
            final IOverScrollDecor mOverScroll = OverScrollDecorHelper.setUpOverScroll(listView, 0, false);

            View parentView = root.findViewById(R.id.os_damp_list_view_parent);
            if (parentView instanceof OSScrollbarLayout && mOverScroll != null) {
                final OSScrollbarLayout scrollBarLayout = (OSScrollbarLayout) parentView;
                scrollBarLayout.setOverScrollView(listView);
                mOverScroll.setOverScrollListener(new IOverScrollListener() {
                    @Override
                    public void onOverScrollUpdated(float delta) {
                        scrollBarLayout.onOverScrollUpdated(delta);
                    }
                });
            }
        }
        return listView;
    }

    /**
     * Compat path for a plain ListAdapter. It inflates the compat list layout, attaches the click
     * listener directly and removes dividers.
     */
    private View generateListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        View root = mInflater.inflate(R.layout.os_prompt_dialog_list_compat, mContainer, false);
        ListView listView = root.findViewById(R.id.os_damp_list_view_compat);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        listView.setDivider(null);
        return listView;
    }

    /**
     * Ignores clicks unless a listener, a list and a ContentAdapter all exist. The entry is
     * toggled before the listener is called, so the listener receives the new state. Example:
     * tapping unchecked item 2 flips it to true and calls onClick(dialog, 2, true).
     */
    private void setMultiChoiceList(RecyclerView.Adapter<?> adapter, final DialogInterface.OnMultiChoiceClickListener listener) {
        mListView = generateListView(adapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null && mListView != null && mContentAdapter != null) {
                    if (mCheckedItems != null) {
                        mContentAdapter.setSelectedPst(position);
                    }
                    setListPositiveButtonStatus();
                    listener.onClick(mDialogInterface, position, mContentAdapter.isItemChecked(position));
                }
            }
        });
    }

    /**
     * Same click behaviour as the RecyclerView setList: call the listener, then dismiss, and only
     * when a listener exists.
     */
    public void setList(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        mListView = generateListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(mDialogInterface, position);
                    mDialogInterface.dismiss();
                }
            }
        });
    }

    public void setSingleChoiceList(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        mListView = generateListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (listener != null) {
                    listener.onClick(mDialogInterface, which);
                }
                setListPositiveButtonStatus();
            }
        });

        if (mListView instanceof ListView) {
            ListView listView = (ListView) mListView;
            // Without this mode the ListView would track no checks, and
            // setListPositiveButtonStatus would always read a count of 0.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }


    /**
     * An existing message view gets the text even when it is empty. Without one, a view is created
     * only for non-empty text.
     */
    public void setMessage(CharSequence message) {
        if (mScrollMessageView != null) {
            TextView messageTextView = mScrollMessageView.findViewById(R.id.text_message);
            messageTextView.setText(message);
        } else {
            setMessageView(message);
        }
    }

    /**
     * Inflates a fresh message view each time, replacing any earlier one.
     */
    public void setMessageView(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            mScrollMessageView = (DampingLayout) mInflater.inflate(R.layout.os_prompt_dialog_message, mContainer, false);
            TextView messageTextView = mScrollMessageView.findViewById(R.id.text_message);
            messageTextView.setText(message);
        }
    }

    public void setNoBtnBottomInsets(int noBtnBottomInsets) {
        mNoBtnBottomInsets = noBtnBottomInsets;
    }

    public void setPositiveButtonEnable(boolean enable) {
        mPositiveButtonEnable = enable;
    }

    /**
     * Changes only the top padding of the root and keeps the other three.
     */
    public void setPromptDialogPaddingTop(int top) {
        if (mView != null) {
            mView.setPadding(mView.getPaddingLeft(), top, mView.getPaddingRight(), mView.getPaddingBottom());
        }
    }

    /**
     * Replaces any custom view with the single-checkbox layout. Each tap toggles the box, mirrors
     * the new state onto the positive button if it exists, and calls the listener with which = 0.
     */
    public void setSingleChecked(CharSequence checkedText, boolean isChecked, final DialogInterface.OnClickListener listener) {
        if (!TextUtils.isEmpty(checkedText)) {
            setView(R.layout.os_prompt_dialog_singlechecked, null);
            if (mFrameContainer != null) {
                mCheckedView = mFrameContainer.findViewById(R.id.text_choice);
                mCheckedView.setCompoundDrawablesRelativeWithIntrinsicBounds(OSCheckedDrawable.getInstance(mContext), null, null, null);
                if (mCheckedView != null) {
                    mCheckedView.setText(checkedText);
                    mCheckedView.setChecked(isChecked);
                    mCheckedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCheckedView.setChecked(!mCheckedView.isChecked());
                            if (mButtonPositive != null) {
                                mButtonPositive.setEnabled(mCheckedView.isChecked());
                            }
                            if (listener != null) {
                                listener.onClick(mDialogInterface, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Updates an existing title's text, empty or not. Otherwise it defers to setTitleView, which
     * creates a title only for non-empty text.
     */
    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            TextView titleTextView = mTitleView.findViewById(R.id.text_title);
            titleTextView.setText(title);
        } else {
            setTitleView(title);
        }
    }

    /**
     * Creates the title layout if needed, so calling this before setTitle keeps the two-line limit
     * once setTitle reuses that layout.
     */
    public void setTitleMaxTwoLines() {
        if (mTitleView != null) {
            TextView titleTextView = mTitleView.findViewById(R.id.text_title);
            titleTextView.setMaxLines(2);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mTitleView = (LinearLayout) mInflater.inflate(R.layout.os_prompt_dialog_title, mContainer, false);
            TextView titleTextView = mTitleView.findViewById(R.id.text_title);
            titleTextView.setMaxLines(2);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Same reuse rule as setTitleMaxTwoLines, with single-line ellipsis instead.
     */
    public void setTitleSingleLine() {
        if (mTitleView != null) {
            TextView titleTextView = mTitleView.findViewById(R.id.text_title);
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mTitleView = (LinearLayout) mInflater.inflate(R.layout.os_prompt_dialog_title, mContainer, false);
            TextView titleTextView = mTitleView.findViewById(R.id.text_title);
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Empty text leaves the title untouched. Otherwise it reuses or inflates the title layout and
     * sets the text.
     */
    public void setTitleView(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (mTitleView == null) {
                mTitleView = (LinearLayout) mInflater.inflate(R.layout.os_prompt_dialog_title, mContainer, false);
            }
            TextView titleTextView = mTitleView.findViewById(R.id.text_title);
            titleTextView.setText(title);
        }
    }

    /**
     * Takes a resolved colour value, not a resource id. It does nothing while no title exists.
     */
    public void setTitleViewBg(@ColorInt int colorId) {
        if (null != mTitleView) {
            mTitleView.setBackgroundColor(colorId);
        }
    }

    /**
     * Shows the secondary line above the title, coloured from the os_text_info theme attribute,
     * with a fallback colour. Empty text does nothing.
     */
    public void setTopTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (mTitleView == null) {
                mTitleView = (LinearLayout) mInflater.inflate(R.layout.os_prompt_dialog_title, mContainer, false);
            }
            TextView topTitleText = mTitleView.findViewById(R.id.text_top_title);
            topTitleText.setTextColor(Utils.getAttrColor(mContext, R.attr.os_text_info, R.color.os_text_info_hios));
            topTitleText.setVisibility(View.VISIBLE);
            topTitleText.setText(title);
        }
    }

    /**
     * Wraps the custom content in a fresh frame, replacing any earlier one. layoutResId wins when
     * both arguments are given. Until the frame is attached its measured height is normally 0, so
     * it is measured with both specs at 0, which is UNSPECIFIED, to get its natural height.
     */
    public void setView(int layoutResId, View view) {
        if (layoutResId != 0 || view != null) {
            mFrameContainer = (FrameLayout) mInflater.inflate(R.layout.os_prompt_dialog_view, mContainer, false);
            if (layoutResId != 0) {
                mFrameContainer.addView(mInflater.inflate(layoutResId, mFrameContainer, false));
            } else {
                mFrameContainer.addView(view);
            }
            mFrameContainerTrueHeight = mFrameContainer.getMeasuredHeight();
            if (mFrameContainerTrueHeight == 0) {
                mFrameContainer.measure(0, 0);
                mFrameContainerTrueHeight = mFrameContainer.getMeasuredHeight();
            }
        }
    }

    /**
     * True for an ACTION_UP outside the decor bounds widened by the slop, or for any
     * ACTION_OUTSIDE. Every other action yields false.
     */
    public boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        final boolean eventInside = event.getAction() == MotionEvent.ACTION_UP
                && isOutOfBounds(context, event, mWindow.getDecorView());
        final boolean eventOutside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
        return eventInside || eventOutside ? true : false;
    }

    /**
     * Runs button and dismiss messages on the Looper of the thread that built the controller. The
     * dialog is held weakly, so the handler does not keep it alive.
     */
    private static final class ButtonHandler extends Handler {

        /**
         * DialogInterface button constants are negative, so this value cannot collide with them in
         * the switch.
         */
        private static final int MSG_DISMISS_DIALOG = 0x1;

        private final WeakReference<DialogInterface> mDialog;

        ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                        break;
                    case MSG_DISMISS_DIALOG:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter for string lists. Mode 0 shows plain rows, mode 1 a radio mark and mode 2 a
     * checkbox. Selection state lives in the controller, not here, and is reached through the weak
     * reference.
     */
    private static final class ContentAdapter extends RecyclerAdapter<CharSequence, ContentHolder> {

        public static final int MODE_MULTI = 2;
        private static final int MODE_SINGLE = 1;

        private final int mChoiceMode;
        private WeakReference<PromptController> mWeakReference;

        protected ContentAdapter(List<CharSequence> data) {
            this(data, 0);
        }

        protected ContentAdapter(List<CharSequence> data, int choiceMode) {
            super(data);
            mChoiceMode = choiceMode;
        }

        @Override
        public void onBindViewHolder(@NonNull ContentHolder holder, int position, CharSequence value) {
            // The text comes from mDataList by position, not from the value argument.
            holder.mCheckedTextView.setText(mDataList.get(position));

            // Without a controller only the text is bound, and check marks keep whatever state the
            // recycled view had.
            if (mWeakReference == null || mWeakReference.get() == null ) {
                return;
            }

            if (mChoiceMode == MODE_SINGLE) {
                int checkedItem = mWeakReference.get().mCheckedItem;
                holder.mCheckedTextView.setChecked(checkedItem == position);
            } else if (mChoiceMode == MODE_MULTI) {
                boolean[] checkedItems  = mWeakReference.get().mCheckedItems;
                holder.mCheckedTextView.setChecked(checkedItems  != null && checkedItems[position]);
            }

        }

        @NonNull
        @Override
        public ContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ContentHolder holder = new ContentHolder(parent);
            // Row clicks are enabled only when an item listener was set before the holder was
            // created.
            holder.setSetOnClickListener(mOnItemClickListener != null);
            holder.setChoiceMode(mChoiceMode);
            return holder;
        }

        /**
         * Single mode returns 1 or 0 depending on whether mCheckedItem is set. Other modes count
         * the true entries in mCheckedItems. With no controller the result is 0.
         */
        public int getCheckedItemCount() {
            int itemCount = 0;
            if (mWeakReference != null && mWeakReference.get() != null) {
                if (mChoiceMode == MODE_SINGLE) {
                    return mWeakReference.get().mCheckedItem >= 0 ? 1 : 0;
                }
                boolean[] checkedItems = mWeakReference.get().mCheckedItems;
                if (checkedItems != null) {
                    for (boolean checkedItem : checkedItems) {
                        if (checkedItem) {
                            itemCount++;
                        }
                    }
                }
            }
            return itemCount;
        }

        /**
         * Positions outside the array, or a missing array, read as unchecked.
         */
        public boolean isItemChecked(int position) {
            boolean isChecked = false;
            if (mWeakReference != null && mWeakReference.get() != null) {
                boolean[] checkedItems = mWeakReference.get().mCheckedItems;
                if (checkedItems != null && position >= 0 && position < checkedItems.length) {
                    isChecked = checkedItems[position];
                }
            }
            return isChecked;
        }

        /**
         * Single mode refreshes the old row, stores the new index and refreshes that row. Example:
         * with 1 checked, tapping 3 refreshes row 1, sets mCheckedItem to 3 and refreshes row 3.
         * Multi mode flips the entry with XOR, so true ^ true gives false, and refreshes the row.
         * Negative positions and a missing controller do nothing.
         */
        public void setSelectedPst(int position ) {
            if (mWeakReference == null || mWeakReference.get() == null || position < 0) {
                return;
            }
            int itemCount = getItemCount();
            if (mChoiceMode == MODE_SINGLE) {
                int oldPst = mWeakReference.get().mCheckedItem;
                if (oldPst >= 0 && oldPst < itemCount) {
                    notifyItemChanged(oldPst, position >= mDataList.size() ? null : mDataList.get(position));
                }
                if (position < itemCount) {
                    mWeakReference.get().mCheckedItem = position;
                    notifyItemChanged(mWeakReference.get().mCheckedItem,
                            position >= mDataList.size() ? null : mDataList.get(position));
                }
            } else if (mChoiceMode == MODE_MULTI) {
                boolean[] checkedItems = mWeakReference.get().mCheckedItems;
                if (checkedItems != null) {
                    // When the array holds more entries than the adapter has items, no entry is
                    // changed.
                    if (checkedItems.length > itemCount) {
                        return;
                    }
                    checkedItems[position] ^= true;
                    notifyItemChanged(position,
                            position >= mDataList.size() ? null : mDataList.get(position));
                }
            }
        }

        /**
         * Called by generateListView. Until then, binding shows text only and selection calls
         * return early.
         */
        public void setWeakReference(PromptController controller) {
            mWeakReference = new WeakReference<>(controller);
        }
    }

    /**
     * Row holder. Its check mark depends on the choice mode and its text comes from the bound
     * item.
     */
    private static final class ContentHolder extends RecyclerAdapter.Holder {
        private final CheckedTextView mCheckedTextView;
        private final Context mContext;

        ContentHolder(ViewGroup parent) {
            super(parent, R.layout.os_prompt_dialog_list_item_compat);
            mCheckedTextView = itemView.findViewById(R.id.text_list_item_compat);
            mContext = parent.getContext();
        }

        /**
         * Mode 0 leaves the row without a mark. Otherwise a radio or checkbox drawable is placed
         * at the end of the text.
         */
        public void setChoiceMode(int choiceMode) {
            Drawable mCheckMarkDrawable = null;
            if (choiceMode == ContentAdapter.MODE_SINGLE) {
                mCheckMarkDrawable = OSRadioDrawable.getInstance(mContext);
            } else if (choiceMode == ContentAdapter.MODE_MULTI) {
                mCheckMarkDrawable = OSCheckedDrawable.getInstance(mContext);
            }
            if (mCheckMarkDrawable != null) {
                mCheckedTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mCheckMarkDrawable, null);
            }
        }
    }
}
