/*
 * Wraps a PromptDialog.Builder around an inflated progress layout with a bar, an optional
 * percentage text and an optional message. The constructor makes the builder non-cancelable,
 * applies insets and inflates the view, so the view fields exist for every setter. setProgress
 * clamps to mMaxProgress and writes the percentage, placing the percent sign according to language
 * and digit direction. The title, icon and progress-message setters share
 * dealProgressMessagePadding, which adds top padding once both a title or icon and a visible
 * message exist. create() and show() build a new PromptDialog from the builder on each call.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import java.util.Locale;

/**
 * dialog with progress bar
 */
public class ProgressDialog {
    /**
     * Taken from the builder rather than from the constructor argument, and used for inflation,
     * text and resources.
     */
    private Context mContext;
    private View mView; // progress dialog content view
    private ProgressBar mProgressBar;
    private TextView mTextProgressMessage;
    private TextView mTextView;

    private PromptDialog.Builder mBuilder;
    /**
     * Upper bound for the bar and the denominator of the percentage; 100 by default.
     */
    private int mMaxProgress = 100;
    /**
     * When true, create() makes the percentage text visible.
     */
    private boolean isNumRate = false;
    private LinearLayout mLlIntro;
    /**
     * Set by any title or icon setter; together with a visible progress message it triggers the
     * intro padding.
     */
    private boolean mHasTitle = false;

    private static final String TAG = "ProgressDialog";

    public ProgressDialog(Context context) {
        this(context, false);
    }

    public ProgressDialog(Context context, boolean isFullScreen) {
        mBuilder = new PromptDialog.Builder(context, isFullScreen);
        mContext = mBuilder.getContext();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mBuilder.setNoBtnBottomInsets(context.getResources().getDimensionPixelOffset(R.dimen.os_progress_dialog_no_btn_insets));
        mBuilder.dialog.setPromptDialogPaddingTop(context.getResources().getDimensionPixelOffset(R.dimen.os_progress_dialog_no_btn_insets_top));
        // mView is always null at this point, so the view is inflated and handed to the builder
        // during construction.
        if (mView == null) {
            initView();
        }
    }

    public ProgressDialog setNegativeButton(int textId, DialogInterface.OnClickListener l) {
        return setNegativeButton(mContext.getText(textId), l);
    }

    public ProgressDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.setNegativeButton(text, l);
        return this;
    }

    public ProgressDialog setPositiveButton(int textId, DialogInterface.OnClickListener l) {
        return setPositiveButton(mContext.getText(textId), l);
    }

    public ProgressDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
        mBuilder.setPositiveButton(text, l);
        return this;
    }

    public ProgressDialog setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public ProgressDialog setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public ProgressDialog setIcon(int iconId) {
        mBuilder.setIcon(iconId);
        mHasTitle = true;
        dealProgressMessagePadding();
        return this;
    }

    public ProgressDialog setIcon(Drawable drawable) {
        mBuilder.setIcon(drawable);
        mHasTitle = true;
        dealProgressMessagePadding();
        return this;
    }

    public ProgressDialog setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        mHasTitle = true;
        dealProgressMessagePadding();
        return this;
    }

    public ProgressDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        mHasTitle = true;
        dealProgressMessagePadding();
        return this;
    }

    public ProgressDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public ProgressDialog setCanceledOnTouchOutside(boolean cancel) {
        mBuilder.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Changes only the bar and the clamp bound; the percentage text updates on the next
     * setProgress.
     */
    public ProgressDialog setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        mProgressBar.setMax(maxProgress);
        return this;
    }

    public ProgressDialog setNumRate(boolean isNumRate) {
        this.isNumRate = isNumRate;
        return this;
    }

    public ProgressDialog setProgress(int progress) {
        if (mView == null) {
            initView();
        }
        // Values above the max are clamped for both bar and text; e.g. max 200 and progress 250
        // gives a full bar and 100.
        mProgressBar.setProgress(Math.min(progress, mMaxProgress));
        // Language applied to Turkey and Arabic
        // changed the horizontal arrangement of numbers and symbols to be in opposite order
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        // Percent of the max, rounded down: max 200 and progress 150 gives 150 / 200 = 0.75, times
        // 100 = 75.
        int curProgress = (int) Math.floor(((float) Math.min(progress, mMaxProgress) / (float) mMaxProgress) * 100);
        // In these languages the text reads "%75" and the view is forced LTR so that order is
        // kept. The same applies when Utils.isRtlDigit() is true; otherwise the text is "75%".
        if ("tr".equals(language) || "ar".equals(language)) {
            mTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mTextView.setText(String.format(Locale.getDefault(), "%%%d", curProgress));
        } else {
            if (Utils.isRtlDigit()) {
                mTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                mTextView.setText(String.format(Locale.getDefault(), "%%%d", curProgress));
            } else {
                mTextView.setText(String.format(Locale.getDefault(), "%d%%", curProgress));
            }
        }
        return this;
    }

    public ProgressDialog setSecondaryProgress(int progress) {
        if (mView == null) {
            initView();
        }
        // Clamped to the max like the primary progress; the percentage text is not changed.
        mProgressBar.setSecondaryProgress(Math.min(progress, mMaxProgress));
        return this;
    }

    /**
     * Makes the message visible before dealProgressMessagePadding checks visibility, so the
     * padding can apply on this same call.
     */
    public ProgressDialog setProgressMessage(int messageId) {
        if (mTextProgressMessage != null) {
            mTextProgressMessage.setVisibility(View.VISIBLE);
            mTextProgressMessage.setText(mContext.getText(messageId));
        }
        dealProgressMessagePadding();
        return this;
    }

    public ProgressDialog setProgressMessage(CharSequence message) {
        if (mTextProgressMessage != null) {
            mTextProgressMessage.setVisibility(View.VISIBLE);
            mTextProgressMessage.setText(message);
        }
        dealProgressMessagePadding();
        return this;
    }

    /**
     * set progress message single line model
     *
     * @param singleLine single line model
     * @return ProgressDialog
     */
    public ProgressDialog setProgressMessageSingleLine(boolean singleLine) {
        if (mTextProgressMessage != null) {
            mTextProgressMessage.setSingleLine(singleLine);
            // Single-line mode drops scrolling; multi-line mode restores the scrolling movement
            // that initView sets.
            mTextProgressMessage.setMovementMethod(singleLine ? null : ScrollingMovementMethod.getInstance());
        }
        return this;
    }

    /**
     * Only ever adds padding, and only when the message is visible and mHasTitle is set, so
     * whichever of the two comes second applies it. Nothing here removes the padding again.
     */
    private void dealProgressMessagePadding() {
        if (mTextProgressMessage.getVisibility() == View.VISIBLE && mHasTitle) {
            mLlIntro.setPadding(0,
                    (int) mContext.getResources().getDimension(R.dimen.os_progress_intro_padding_top),
                    0, 0);
        }
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.os_dialog_progress, null);
        mProgressBar = mView.findViewById(R.id.dialog_progress_bar);
        mTextView = mView.findViewById(R.id.dialog_progress_tv);
        mTextProgressMessage = mView.findViewById(R.id.text_progress_message);
        // When Utils.isSecondHome reports true, the bar margins and the dialog's top padding use
        // the alternate dimensions instead of the layout's own.
        if (Utils.isSecondHome(mContext)) {
            ViewGroup.LayoutParams layoutParams = mProgressBar.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.os_dialog_progress_bar_margin_top_sh);
                marginLayoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.os_dialog_progress_bar_margin_bottom_sh);
            }
            mBuilder.setPromptDialogPaddingTop(mContext.getResources().getDimensionPixelOffset(R.dimen.os_dialog_progress_padding_top));
        }
        // Messages start multi-line and scrollable.
        mTextProgressMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        mLlIntro = mView.findViewById(R.id.ll_intro);
        // Normally false here, since initView runs from the constructor before setNumRate can be
        // called; create() checks it again.
        if (isNumRate) {
            mTextView.setVisibility(View.VISIBLE);
        }
        mBuilder.setView(mView);
    }

    /**
     * Repeats the isNumRate check because setNumRate is usually called after initView. Each call
     * builds a new dialog from the same builder and view.
     */
    public PromptDialog create() {
        if (isNumRate) {
            mTextView.setVisibility(View.VISIBLE);
        }
        PromptDialog dialog = mBuilder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        return dialog;
    }

    /**
     * The dialog is not stored; the caller keeps the returned one to dismiss it.
     */
    public PromptDialog show() {
        PromptDialog dialog = create();
        dialog.show();
        return dialog;
    }

}
