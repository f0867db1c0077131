package com.transsion.widgetslib.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.InputDialogFoldEngineWrapper;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.widget.editext.ExtendedEditText;
import com.transsion.widgetslib.widget.editext.OSMaterialEditText;

import java.lang.ref.WeakReference;

/**
 * A class that encapsulates a normal input dialog.<br>
 * This Android input dialog has two buttons. The left button is for canceling
 * the input and the right button is for ending the input.
 */
public class InputDialog implements View.OnFocusChangeListener {
    /** Default time to show soft inputMehtod */
    public static final int SHOW_INPUT_DELAY = 200;

    /**
     * Set on the first layout pass after show so that focus and the keyboard request happen only
     * once; dismissOprate clears it for the next showing.
     */
    private boolean mShow;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener;

    private Context mContext;
    /** The view of InputDialog */
    private View mInputView;
    /**
     * The editing box widget can enter a single line of information
     */
    private ExtendedEditText mEditText;
    private TextView mNumText;
    private PromptDialog.Builder mBuilder;
    private DialogInterface.OnDismissListener mDismissListener;
    /**
     * When true, create() installs no dismiss listener, so the owner must call dismissOprate
     * itself.
     */
    private boolean mAppDialogFragment;
    private boolean needEmptyUnable = true;
    private View mRootLayout;
    private boolean mShowSoftInput;

    /** Tip shown when the input reaches the upper limit */
    private String mTipInputMax;
    /**
     * Resolved once in the constructor; each MyTextWatcher copies the normal and active colors
     * when it is created.
     */
    private int mErrorColor, mNormalColor, mActiveColor;
    private OSMaterialEditText mOSMaterialEditText;
    private TextView mErrorText;

    /**
     * A inputDialog that is used to require input.
     * All methods return the InputDialog itself.
     * @param context Parent Context
     */
    public InputDialog(Context context) {
       this(context, false);
    }

    /**
     * A inputDialog that is used to require input.
     * All methods return the InputDialog itself.
     * @param context Parent Context
     */
    public InputDialog(Context context, boolean isLight){
        // Colors and the layout below are resolved against the builder's context, not the one
        // passed in.
        mBuilder = new PromptDialog.Builder(context, isLight);
        mContext = mBuilder.getContext();
        mBuilder.setInputDialog(true);
        mErrorColor = ContextCompat.getColor(mContext, R.color.os_red_basic_color);
        mNormalColor = ContextCompat.getColor(mContext, R.color.os_gray_secondary_color);
        mActiveColor = ContextCompat.getColor(mContext, R.color.os_fill_primary_color);
        // The field is always null at this point, so the view is always inflated. It must exist
        // before initView looks up the edit text inside it.
        if (mInputView == null) {
            addInputView();
        }
        initView();
        // Must follow initView, because the handler holds the edit text that initView assigns.
        mSoftInputHandler  = new SoftInputHandler(mEditText);
        mInputDialogFoldEngineWrapper = new InputDialogFoldEngineWrapper();
    }


    /**
     * Sets the error text shown for the input.
     */
    public InputDialog setError(@StringRes int error) {
        mOSMaterialEditText.setError(error != 0 ? mContext.getResources().getString(error) : "");
        mErrorText = mOSMaterialEditText.getErrorText();
        setOSMaterialEditTextError(error != 0);
        return this;
    }

    /**
     * Sets the error text shown for the input.
     */
    public InputDialog setError(CharSequence error) {
        mOSMaterialEditText.setError(error);
        mErrorText = mOSMaterialEditText.getErrorText();
        // A null or empty message also clears the error underline.
        setOSMaterialEditTextError(!TextUtils.isEmpty(error));
        return this;
    }

    /**
     * Sets a set of additional actions to be used as buttons together
     * with the input dialog.
     */
    public InputDialog setGetInputPositiveButton(@StringRes int textId,
            final OnPositiveButtonListener textInputListener) {
        return setGetInputPositiveButton(mContext.getText(textId), textInputListener);
    }
    /**
     * Sets a set of additional actions to be used as buttons together
     * with the input dialog.
     */
    public InputDialog setGetInputPositiveButton(CharSequence text,
            final OnPositiveButtonListener textInputListener) {
        // The listener receives the text as it is at click time. A null listener makes the button
        // do nothing beyond what the builder does by default.
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (textInputListener != null) {
                    textInputListener.onClick(mEditText.getText().toString());
                }
            }
        });
        return this;
    }

    /**
     * The reference of OnInputListener to show or else.
     * This method just get the EditText.<br>
     * If you want show Hint and value, you should use more params method.
     */
    public InputDialog setInput(final OnInputListener listener) {
        return setInput(null, null, listener);
    }

    /**
     * Sets the input value, Hint and
     * accessories action after the dialog initialization is complete.
     */
    public InputDialog setInput(CharSequence inputStr, CharSequence hint,
            final OnInputListener listener) {
        // Passing null leaves the field empty. A null or empty hint keeps the current hint.
        mEditText.setText(inputStr);
        transHintEllipsizeString(hint);
        if (listener != null) {
            listener.onInput(mEditText);
        }
        return this;
    }

    /**
     * The setInputText convenience method for setting the EditText.
     * @param textId The resource id of the string resource to use.
     *               Can be formatted text.
     */
    public InputDialog setInputText(int textId) {
        // Each call adds another watcher, and watchers pile up until dismissOprate clears them
        // all. With a maximum of 0, the counter branch never updates.
        mEditText.addTextChangedListener(new MyTextWatcher(this, 0));
        mEditText.setText(mContext.getResources().getString(textId));
        return this;
    }

    /**
     * The setInputText convenience method for setting the EditText.
     * @param text The text to set.
     */
    public InputDialog setInputText(String text) {
        mEditText.addTextChangedListener(new MyTextWatcher(this, 0));
        mEditText.setText(text);
        return this;
    }

    /**
     * Constructs the EditText widget directly.<br>
     * - Set inputText, total inputText number, hint String and
     * accessories action after the dialog initialization is complete.
     * If you need to unlock limit text number text, just useless it.
     */
    public InputDialog setInputNum(CharSequence inputStr, CharSequence hint,
            int max, OnInputNumListener listener) {
        // Truncates to the first max characters. For example, max 10 with a 15-character string
        // keeps 10 characters. A string of exactly max length passes through substring unchanged.
        if (inputStr.toString().length() < max) {
            mEditText.setText(inputStr);
        } else {
            mEditText.setText(inputStr.toString().substring(0, max));
        }
        transHintEllipsizeString(hint);
        mOSMaterialEditText.setInputNum(max, null);
        // This watcher keeps the counter as "current/max". For example, 3 characters with max 10
        // shows "3/10".
        mEditText.addTextChangedListener(new MyTextWatcher(this, max));
        if (listener != null) {
            listener.onInputNum(mEditText, mNumText);
        }
        return this;
    }

    /**
     * Sets the message to display.
     * @param resId The resource id of the string resource to use.
     *               Can be formatted text.
     */
    public InputDialog setMessage(int resId) {
        return setMessage(resId, 0);
    }

    /**
     * Sets the message to display.
     * @param message The message text to be displayed.
     */
    public InputDialog setMessage(CharSequence message) {
        return setMessage(message, 0);
    }

    /**
     * Sets the message to display and the text gravity for display.
     * @param resId The resource id of the string resource to use.
     *               Can be formatted text.
     * @param gravity Text gravity, such as {@code Gravity.START}
     *                 or {@code Gravity.CENTER}.
     */
    public InputDialog setMessage(int resId, int gravity) {
        mBuilder.setMessage(resId, gravity);
        return this;
    }

    /**
     *
     *  Sets the message to display and the text gravity for display.
     *
     *
     * @param message The message text to be displayed.
     * @param gravity Text gravity, such as {@code Gravity.START}
     *                or {@code Gravity.CENTER}.
     */
    public InputDialog setMessage(CharSequence message, int gravity) {
        mBuilder.setMessage(message, gravity);
        return this;
    }

    /**
     * Sets a listener to be invoked when the negative button of the dialog
     * is pressed.
     * @param textId The resource id of the text to display in the negative
     *               button.
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public InputDialog setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    /**
     * Sets a listener to be invoked when the negative button is pressed.
     */
    public InputDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public InputDialog setPasswordHideMode() {
        return setPasswordHideMode(false);
    }

    public InputDialog setPasswordHideMode(boolean isChecked) {
        // The password listener is created once and reused on later calls.
        if (mPasswordListener == null) {
            initPasswordHideMode();
        }
        // The flag is inverted. The default call passes true, which masks the text and shows the
        // closed-eye icon.
        mPasswordListener.onUpdate(!isChecked);
        return this;
    }

    /**
     * Sets a listener to be invoked when the positive button is pressed.
     * @param textId
     *            The resource id of the text to display in the positive
     *            button.
     * @param listener
     *            The {@link DialogInterface.OnClickListener} to use.
     */
    public InputDialog setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    /**
     * Sets a listener to be invoked when the positive button is pressed.
     */
    public InputDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Set the exceeds the upper limit of the text, and then pop-up this text
     * @param tipInputMax
     * @return
     */
    public InputDialog setTipInputMax(@StringRes int tipInputMax) {
        return setTipInputMax(mContext.getString(tipInputMax));
    }

    /**
     * Set the exceeds the upper limit of the text, and then pop-up this text
     * @param tipInputMax
     * @return
     */
    public InputDialog setTipInputMax(String tipInputMax) {
        mTipInputMax = tipInputMax;
        return this;
    }

    /**
     * Sets the title to display.
     *
     * @param resId The resource id of the string resource to use.
     *               Can be formatted text.
     */
    public InputDialog setTitle(int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    /**
     * Sets the title to display.
     *
     */
    public InputDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    /*************************************Init**************************************************/

    private void addInputView() {
        mInputView = LayoutInflater.from(mContext).inflate(
                R.layout.os_input_dialog_layout, null);
        mBuilder.setView(mInputView);
    }

    private void initView() {
        mOSMaterialEditText = mInputView.findViewById(R.id.input_edit_text);
        mEditText = mOSMaterialEditText.getEditText();
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(new MyTextWatcher(this, 0));
        mTipInputMax = mContext.getString(R.string.os_dialog_input_tip_max);
        mRootLayout  = mOSMaterialEditText.getRootLayout();
    }

    /**
     * Posted so that the field has been measured. The hint is cut with an ellipsis at the end to
     * fit the width minus the start and end padding.
     */
    private void transHintEllipsizeString(CharSequence hint) {
        if (mEditText != null && !TextUtils.isEmpty(hint)) {
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    int editSize = mEditText.getWidth() - mEditText.getPaddingStart() - mEditText
                            .getPaddingEnd();
                    String hintStr = TextUtils
                            .ellipsize(hint, mEditText.getPaint(), editSize,
                                    TextUtils.TruncateAt.END).toString();
                    mEditText.setHint(hintStr);
                }
            });
        }
    }


    private InputDialogFoldEngineWrapper mInputDialogFoldEngineWrapper;

    /**
     * Creates a promptDialog with the arguments supplied to this builder.
     * It does not
     * {@link PromptDialog#show() display} the promptDialog. If you want to display
     * the promptDialog, call {@link #show()} instead of {@link #create()}.
     */
    public PromptDialog create() {
        PromptDialog promptDialog = mBuilder.create();
        // The fold engine is bound to this dialog's window before the status callbacks are
        // attached. Each create() installs it again.
        mInputDialogFoldEngineWrapper.installInputDialogFoldEngine(promptDialog.getWindow());
        promptDialog.setOnPromptDialogStatusChangedListener(new PromptDialog.CallBack() {
            @Override
            public void onConfigurationChanged(Configuration config) {
                mInputDialogFoldEngineWrapper.onConfigurationChanged(config);
            }

            @Override
            public void onShow() {
                mInputDialogFoldEngineWrapper.onShow();

            }

            @Override
            public void onHide() {
                mInputDialogFoldEngineWrapper.onHide();
            }
        });
        // With the flip engine, the window is not resized for the keyboard. Otherwise it resizes
        // so the field stays above the keyboard.
        promptDialog.getWindow().setSoftInputMode(mInputDialogFoldEngineWrapper.requireInstallFlipEngine()
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only applies when setShowSoftInput(true) was called before create(). The cursor moves to
        // the end of any preset text.
        if (mShowSoftInput && mEditText != null) {
            if (mEditText.getText().length() != 0) {
                mEditText.setSelection(mEditText.getText().length());
            }
            mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Global layout fires many times. The mShow guard limits focus and the
                    // keyboard request to the first pass.
                    if (!mShow) {
                        mShow = true;
                        mEditText.requestFocus();
                        // The keyboard request waits SHOW_INPUT_DELAY (200 ms) after focus is
                        // requested.
                        mEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .showSoftInput(mEditText, 0);
                            }
                        }, SHOW_INPUT_DELAY);
                    }
                }
            };

            mEditText.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
        }

        // Without this listener, cleanup is left to dismissOprate being called by the owner.
        if (!mAppDialogFragment) {
            promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissOprate(dialog);
                }
            });
        }
        return promptDialog;
    }

    /**
     * on Dialog dismiss operate
     * @param dialog
     */
    public void dismissOprate(DialogInterface dialog) {
        // Order matters. The fold engine and layout listener are released first, then the caller's
        // listener runs, and only then are text watchers removed. The caller can therefore still
        // see the watcher-driven state.
        mInputDialogFoldEngineWrapper.release();
        if (mGlobalListener != null && mEditText != null
                && mEditText.getViewTreeObserver() != null) {
            mEditText.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
            mGlobalListener = null;
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        if (mEditText != null) {
            // This removes every watcher, including the one from initView and any added through
            // setTextWatcher. A later create() on the same instance no longer toggles the positive
            // button on edits.
            mEditText.clearTextChangedListeners();
        }
        mShow = false;
    }

    /**
     * Creates a promptDialog with the arguments supplied to this builder and
     * {@link PromptDialog#show() displays} the promptDialog.
     */
    public PromptDialog show() {
        // Every call builds a new dialog from the same builder.
        PromptDialog mDialog = create();
        mDialog.show();
        return mDialog;
    }

    /**
     * Gets a button from a dialog.
     */
    public Button getButton(int whichButton) {
        return mBuilder.dialog.getButton(whichButton);
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public TextView getmErrorText() {
        return mErrorText;
    }

    public OSMaterialEditText getmOSMaterialEditText() {
        return mOSMaterialEditText;
    }

    void initPasswordHideMode() {
        // true masks the text and false reveals it. mIsPasswordChecked stores the value the next
        // click will pass. After masking it holds false, so the next click reveals the text and
        // sets it back to true.
        mPasswordListener = (isChecked) -> {
            if (isChecked) {
                mIsPasswordChecked = false;
                mOSMaterialEditText.getEditText()
                        .setTransformationMethod(PasswordTransformationMethod.getInstance());
                mOSMaterialEditText.mRightImageDrawable = mContext.getDrawable(
                        R.drawable.os_ic_inputtext_noeye);
                mOSMaterialEditText.updateType();
            } else {
                mIsPasswordChecked = true;
                mOSMaterialEditText.getEditText().setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
                mOSMaterialEditText.mRightImageDrawable = mContext.getDrawable(
                        R.drawable.os_ic_inputtext_eye);
                mOSMaterialEditText.updateType();
            }
            CharSequence text = mOSMaterialEditText.getEditText().getText();
            // Puts the cursor back at the end after the transformation method changes.
            mOSMaterialEditText.getEditText().setSelection(text.length());
        };
        mOSMaterialEditText.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordListener.onUpdate(mIsPasswordChecked);
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Whenever focus changes, the positive button is enabled only when the field holds at
        // least one character, unless setNeedEmptyUnable(false) was called.
        if (getButton(DialogInterface.BUTTON_POSITIVE) != null && needEmptyUnable) {
            getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                    mEditText.getText().toString().length() > 0);
        }
    }

    public interface OnPositiveButtonListener {
        void onClick(String inputString);
    }

    public interface OnInputListener {
        void onInput(EditText textInput);
    }

    public interface OnInputNumListener {
        void onInputNum(EditText textInput, TextView currentInputNum);
    }

    /**
     * Runs on the main looper and holds the edit text only weakly, so a pending post does not keep
     * the view alive.
     */
    static class SoftInputHandler extends Handler {
        private WeakReference mEditTextWR;

        public SoftInputHandler(EditText editText) {
            super(Looper.getMainLooper());
            mEditTextWR = new WeakReference(editText);
        }

        public WeakReference getEditTextWR() {
            return mEditTextWR;
        }
    }

    private SoftInputHandler mSoftInputHandler;

    /**
     * Set all text will require additional proposedchange.
     * @param textWatcher listener.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Remove text will require additional proposedchange.
     * @param textWatcher listener.
     */
    public void removeTextWatcher(TextWatcher textWatcher) {
        mEditText.removeTextChangedListener(textWatcher);
    }

    public void showSoftInput() {
        // Waits SHOW_INPUT_DELAY, then does nothing if the view has been collected.
        mSoftInputHandler.postDelayed(() -> {
            WeakReference editTextWR = mSoftInputHandler.getEditTextWR();
            if (editTextWR != null && editTextWR.get() != null) {
                Utils.showSoftInput((EditText) editTextWR.get());
            }

        }, SHOW_INPUT_DELAY);
    }

    /**
     * Updates the underline highlight state of the input.
     *
     * @param highlighted Set High light
     */
    public void setHasContent(boolean highlighted) {
        mOSMaterialEditText.updateUnderlineView(highlighted, false);
    }

    /**
     * Static and holding the dialog weakly, so an attached watcher does not keep the InputDialog
     * alive. It returns early once the dialog has been collected.
     */
    private static class MyTextWatcher implements TextWatcher {
        private WeakReference<InputDialog> mInputDialogWeakReference;
        private int mTextNum;
        private int mNormalColor;
        private int mActiveColor;

        public MyTextWatcher(InputDialog mInputDialog, int maxTextNum) {
            if (mInputDialog != null) {
                this.mInputDialogWeakReference = new WeakReference<>(mInputDialog);
                this.mTextNum = maxTextNum;
                mNormalColor = mInputDialog.mNormalColor;
                mActiveColor = mInputDialog.mActiveColor;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable s) {
            InputDialog ins = mInputDialogWeakReference.get();
            if (ins == null) {
                return;
            }
            if (ins.getButton(DialogInterface.BUTTON_POSITIVE) != null && ins
                    .getNeedEmptyUnable()) {
                // This runs on every edit, so emptying the field disables the positive button
                // again.
                ins.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().length() > 0);
            }

            if (ins.mNumText != null && ins.mNumText.getVisibility() == View.VISIBLE) {
                int currentInputNum = s.length();
                // Counts at or above zero but below the max show "n/max". Exactly the max shows
                // "max/max", for example "20/20". Above the max, or with a max of 0, the text is
                // left as it was.
                if (currentInputNum < mTextNum) {
                    ins.mNumText.setText(new StringBuilder()
                        .append(String.format("%d", currentInputNum))
                        .append("/")
                        .append(String.format("%d", mTextNum)));
                } else if (currentInputNum == mTextNum && currentInputNum != 0) {
                    ins.mNumText.setText(new StringBuilder()
                        .append(String.format("%d", mTextNum))
                        .append("/")
                        .append(String.format("%d", mTextNum)));
                }
            }
            // 去除错误信息显示
            if (ins.getmOSMaterialEditText() != null) {
                // Any edit clears text set through setError, so validation must set it again after
                // each change.
                ins.getmOSMaterialEditText().setError("");
            }
        }
    }

    ;

    /**
     * Shows or hides the error state of the underline.
     *
     * @param isError
     */
    public void setOSMaterialEditTextError(boolean isError) {
        if (mOSMaterialEditText != null) {
            mOSMaterialEditText.setErrorLine(isError);
        }
    }

    /**
     * Set the inputDialog could use as Fragment.
     *
     * @param appDialogFragment
     * @return
     */
    public InputDialog setAppDialogFragment(boolean appDialogFragment) {
        this.mAppDialogFragment = appDialogFragment;
        return this;
    }

    /**
     * Sets whether the fold engine requires the hung status.
     * @param requireHungStatus whether dialog need hang status.
     */
    public InputDialog requireHungStatus(boolean requireHungStatus){
        mInputDialogFoldEngineWrapper.setMRequireHungStatus(requireHungStatus);
        return this;
    }

    /**
     * 对话框消失时调用的回调函数。
     *
     * @param listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }



    public boolean getNeedEmptyUnable() {
        return needEmptyUnable;
    }

    /**
     * Set the positive button if need to able.<br>
     * When you unable the positive, you should click the positive in your
     * PositiveButtonListener and cancel the dialog if you need.<br>
     * If you need the other behavior if can't click the positive., should unable it.
     *
     * @return this InputDialog.
     *
     */
    public InputDialog setNeedEmptyUnable(boolean needEmptyUnable) {
        // With false, the positive button stays enabled even when the field is empty.
        this.needEmptyUnable = needEmptyUnable;
        return this;
    }

    boolean mIsPasswordChecked;
    PasswordListener mPasswordListener;

    /**
     * Read in create(), so this must be set before create() or show().
     */
    public InputDialog setShowSoftInput(boolean flag) {
        mShowSoftInput = flag;
        return this;
    }

    public InputDialog setAutoDismiss(boolean autoDismiss) {
        mBuilder.setAutoDismiss(autoDismiss);
        return this;
    }

    public InputDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public InputDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public interface PasswordListener {
        void onUpdate(boolean isChecked);
    }

    private static class OSLengthFilter extends InputFilter.LengthFilter {
        private WeakReference<InputDialog> mInputDialogWeakReference;
        private Toast mToast;
        private int mTextNum;

        public OSLengthFilter(InputDialog mInputDialog, int max) {
            super(max);
            if (mInputDialog != null) {
                this.mInputDialogWeakReference = new WeakReference<>(mInputDialog);
                this.mTextNum = max;
            }
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            CharSequence filterValue = super.filter(source, start, end, dest, dstart, dend);
            if (dest == null) {
                return filterValue;
            }
            int destLength = dest.length();
            InputDialog ins = mInputDialogWeakReference.get();
            if (ins != null && destLength >= mTextNum && destLength != 0 && filterValue != null) {
                String tipMax = ins.mTipInputMax;
                if (tipMax != null && !tipMax.isEmpty()) {
                    // Reuse a single Toast instance.
                    if (mToast == null) {
                        mToast = Toast.makeText(ins.mContext, tipMax, Toast.LENGTH_LONG);

                    }
                    mToast.show();
                }
            }
            return filterValue;
        }

    }
}
