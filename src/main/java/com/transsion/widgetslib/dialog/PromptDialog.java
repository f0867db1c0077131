package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PromptDialog extends Dialog {

    public static final int INPUT_DIALOG_MSG_POSITION_TOP = 0;
    public static final int INPUT_DIALOG_MSG_POSITION_BOTTOM = 1;

    /**
     * Field initializers run after Dialog's constructor returns, so getContext() and getWindow()
     * already refer to the themed context and window here. Every constructor, including the
     * delegating ones, has its controller before its own body runs.
     */
    private PromptController mController = new PromptController(getContext(),
            this, getWindow());
    private CallBack mOnPromptDialogStatusChangedCallback;
    /**
     * Null means no forced width. When set, the value replaces the window's layout width after
     * Utils.setDialogWidth has run. It can be a pixel width or a LayoutParams constant such as
     * MATCH_PARENT (-1).
     */
    public Integer mForceWidth;

    @IntDef(value = {
            INPUT_DIALOG_MSG_POSITION_TOP,
            INPUT_DIALOG_MSG_POSITION_BOTTOM,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface InputDialogMsgPosition {
    }

    public static final class PromptDialogType {
        public static final int WARNING = 0;
        public static final int CONFIRM = 1;
        public static final int NOTIFY = 2;
        public static final int NORMAL_LIST = 3;
        public static final int SINGLE_CHOICE = 4;
        public static final int MULTI_CHOICE = 5;
    }

    /**
     * Package-private, so only classes in this package can implement it, even though the setter
     * that takes it is public.
     */
    interface CallBack {
        void onShow();
        void onHide();
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * The cancel listener is skipped when the controller reports AppDialogFragment use, the same
     * rule Builder.create() follows.
     */
    protected PromptDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        this(context, 0);
        setCancelable(cancelable);
        if(! mController.getIsAppDialogFragment()) {
            setOnCancelListener(cancelListener);
        }
    }

    public PromptDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * Passes no explicit theme ID, so the result is either the XOS style or the base style.
     */
    public PromptDialog(@NonNull Context context, boolean useXosStyle) {
        super(context, resolveDialogTheme(context, useXosStyle));
    }

    /**
     * A themeResId below 0x01000000, such as 0, selects the library default style.
     */
    public PromptDialog(@NonNull Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
    }

    public PromptDialog(@NonNull Context context, int themeResId, boolean useXosStyle) {
        super(context, resolveDialogTheme(context, themeResId, useXosStyle));
    }

    private static int resolveDialogTheme(@NonNull Context context, boolean useXosStyle) {
        return resolveDialogTheme(context, 0, useXosStyle);
    }

    private static int resolveDialogTheme(@NonNull Context context, int resId) {
        return resolveDialogTheme(context, resId, false);
    }

    private static int resolveDialogTheme(@NonNull Context context, int resId, boolean useXosStyle) {
        // IDs below 0x01000000 are treated as "no theme", so 0 selects a library default. For
        // example, resId 0 with useXosStyle false gives OS_Dialog_Alert_Base. A real theme ID is
        // returned unchanged, and useXosStyle is then ignored.
        if (resId >= 0x01000000) { // start of real resource IDs.
            return resId;
        } else {
            // The XOS variant is used only when the caller asks for it and Utils.IS_XOS holds as
            // well; otherwise the base style applies.
            if(useXosStyle && Utils.IS_XOS)
                return Utils.getDialogXosDiffStyle(context);
            return R.style.OS_Dialog_Alert_Base;
        }
    }

    /**
     * Unboxes mForceWidth, so it must be non-null; onCreate and onConfigurationChanged check that
     * first. Writing through getAttributes and setAttributes makes an attached window take the new
     * width.
     */
    public void applyForceWidth() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = mForceWidth;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController.installContent();
        // The forced width is applied after the utility width so that it overrides it.
        Utils.setDialogWidth(this);
        if(mForceWidth != null)
            applyForceWidth();
    }

    public void setBlackMode() {
        mController.setBlackMode();
        // The same small-dialog inset is used on all four sides, so the rounded background sits
        // that far inside the window bounds. The tint goes on the inner drawable, which the
        // InsetDrawable draws.
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.os_smooth_corner20);
        InsetDrawable insetDrawable = new InsetDrawable(background,
                (int) getContext().getResources().getDimension(R.dimen.os_dimen_small_dialog_inset),
                (int) getContext().getResources().getDimension(R.dimen.os_dimen_small_dialog_inset),
                (int) getContext().getResources().getDimension(R.dimen.os_dimen_small_dialog_inset),
                (int) getContext().getResources().getDimension(R.dimen.os_dimen_small_dialog_inset));
        background.setTint(getContext().getColor(R.color.os_altitude_secondary_black_color));
        getWindow().setBackgroundDrawable(insetDrawable);
    }

    public void setPromptDialogPaddingTop(int paddingTop) {
        mController.setPromptDialogPaddingTop(paddingTop);
    }

    /**
     * FLAG_DIM_BEHIND is added so the dim amount actually shows. The amount runs from 0, no
     * dimming, to 1, fully opaque.
     */
    public void setDimAmount(float amount) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = amount;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }

    public void setButton(int whichButton, CharSequence text, Message msg) {
        mController.setButton(whichButton, text, null, msg);
    }

    public void setMessage(CharSequence text) {
        mController.setMessage(text);
    }

    @Override
    public void setTitle(CharSequence text) {
        mController.setTitle(text);
    }

    public void setTitleMaxTwoLines() {
        mController.setTitleMaxTwoLines();
    }

    public void setTitleSingleLine() {
        mController.setTitleSingleLine();
    }

    public void setTitleViewBg(@ColorInt int color) {
        mController.setTitleViewBg(color);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener onClickListener) {
        mController.setButton(whichButton, text, onClickListener, null);
    }

    /**
     * Passes 0 as the layout ID, as Builder.setView(View) does when a view object is given.
     */
    public void setView(View view) {
        mController.setView(0, view);
    }

    public Button getButton(int whichButton) {
        return mController.getButton(whichButton);
    }

    public View getListView() {
        return mController.getListView();
    }

    public void setTopTitle(CharSequence title) {
        mController.setTopTitle(title);
    }

    /**
     * The string is resolved at once with the dialog's context; later locale changes do not update
     * it.
     */
    public void setTopTitle(int titleId) {
        Context context = getContext();
        Resources res = context.getResources();
        String title = res.getString(titleId);
        mController.setTopTitle(title);
    }

    public void setTitleTextAlignment(int textAlignment){
        // Does nothing when the controller has no title view.
        if (mController != null && mController.getTitleView() != null){
            mController.getTitleView().setTextAlignment(textAlignment);
        }
    }

    public void setTitleTextDirection(int textDirection){
        if (mController != null && mController.getTitleView() != null){
            mController.getTitleView().setTextDirection(textDirection);
        }
    }

    /**
     * The callback runs before the dialog is shown, and on every call, including when the dialog
     * is already showing.
     */
    @Override
    public void show() {
        if (mOnPromptDialogStatusChangedCallback != null) {
            mOnPromptDialogStatusChangedCallback.onShow();
        }
        super.show();
    }

    /**
     * Only show() and hide() notify the callback. dismiss() is not overridden here, so dismissing
     * does not call onHide.
     */
    @Override
    public void hide() {
        if (mOnPromptDialogStatusChangedCallback != null) {
            mOnPromptDialogStatusChangedCallback.onHide();
        }
        super.hide();
    }

    /**
     * Replaces any earlier callback; null turns notifications off.
     */
    public void setOnPromptDialogStatusChangedListener(CallBack callBack) {
        mOnPromptDialogStatusChangedCallback = callBack;
    }

    /**
     * The order matters. The background comes first, then the utility width, then the forced width
     * so it overrides. The callback comes last so it sees the updated window attributes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Utils.setDialogWindowBackGround(getContext(), this,
                mController.isCancelable(), mController.isCanceledOnTouchOutside(),
                mController.haveInputAbility());
        Utils.setDialogWidth(this);
        if(mForceWidth != null)
            applyForceWidth();
        if (mOnPromptDialogStatusChangedCallback != null) {
            mOnPromptDialogStatusChangedCallback.onConfigurationChanged(newConfig);
        }
    }

    public static class Builder {
        public final PromptParams P;
        public PromptDialog dialog;

        /**
         * Constructor using the default alert dialog theme.
         *
         * @param context the parent context
         */
        public Builder(@NonNull Context context) {
            // Delegates to the int overload with 0, which selects the base default theme, not the
            // XOS one.
            this(context, 0);
        }

        /**
         * Constructor using the default alert dialog theme.
         *
         * @param context the parent context
         */
        public Builder(@NonNull Context context, boolean useXosStyle) {
            // The theme is resolved from the original context for both the wrapper and the dialog,
            // so both get the same style ID.
            P = new PromptParams(new ContextThemeWrapper(context,
                    resolveDialogTheme(context, useXosStyle)));
            // The dialog is built once, here, on the wrapped context with the same theme ID. So
            // create() and show() always return this one instance, and calling create() again
            // re-applies P to the same dialog rather than making a new one.
            dialog = new PromptDialog(P.mContext,
                    PromptDialog.resolveDialogTheme(context, useXosStyle));
        }

        /**
         * Constructor allows specifying the theme.
         *
         * @param context    the parent context
         * @param themeResId the resource ID of the theme against which to inflate this dialog, or
         *                   {@code 0} to use the parent {@code context}'s default alert dialog
         *                   theme
         */
        public Builder(@NonNull Context context, int themeResId) {
            P = new PromptParams(new ContextThemeWrapper(context,
                    resolveDialogTheme(context, themeResId)));
            dialog = new PromptDialog(P.mContext,
                    PromptDialog.resolveDialogTheme(context, themeResId));
        }

        /**
         * Returns a {@link Context} with the appropriate theme for dialogs created by this Builder.
         * Applications should use this Context for obtaining LayoutInflaters for inflating views
         * that will be used in the resulting dialogs, as it will cause views to be inflated with
         * the correct theme.
         *
         * @return A Context for built Dialogs.
         */
        @NonNull
        public Context getContext() {
            return P.mContext;
        }

        /**
         * Set the title using the given resource id.
         *
         * @param titleId the resource id of the text to display in the title block
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setTitle(@StringRes int titleId) {
            // getText keeps any styling in the string resource, unlike getString.
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        @NonNull
        public Builder setTopTitle(@StringRes int titleId) {
            P.mTopTitle = P.mContext.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the {@link Dialog}.
         *
         * @param title the title to be set
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setTitle(@Nullable CharSequence title) {
            P.mTitle = title;
            return this;
        }

        @NonNull
        public Builder setTopTitle(@Nullable CharSequence title) {
            P.mTopTitle = title;
            return this;
        }

        @NonNull
        public Builder setPromptDialogPaddingTop(int newPaddingTop) {
            // Unlike the other setters, this writes straight to the dialog's controller instead of
            // P, so it takes effect at once rather than in create().
            dialog.mController.setPromptDialogPaddingTop(newPaddingTop);
            return this;
        }

        /**
         * 设置是否为AppDialogFragment所使用
         * @param isAppDialogFragment
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setIsAppDialogFragment(boolean isAppDialogFragment) {
            P.mIsAppDialogFragment = isAppDialogFragment;
            return this;
        }

        /**
         * Set the icon displayed in the {@link Dialog}.
         *
         * @param iconId Drawable res id.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setIcon(@DrawableRes int iconId) {
            P.mIcon = ContextCompat.getDrawable(P.mContext, iconId);
            return this;
        }

        /**
         * Set the icon displayed in the {@link Dialog}.
         *
         * @param icon the Drawable to be set
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setIcon(@Nullable Drawable icon) {
            P.mIcon = icon;
            return this;
        }

        /**
         * Set the description using the given resource id.
         *
         * @param messageId the resource id of the text to display in the description block
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setMessage(@StringRes int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        /**
         * Set the description using the given resource id.
         *
         * @param messageId the resource id of the text to display in the description block
         * @param position hint message position top or bottom
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setMessage(@StringRes int messageId, @InputDialogMsgPosition int position) {
            // position is INPUT_DIALOG_MSG_POSITION_TOP (0) or INPUT_DIALOG_MSG_POSITION_BOTTOM
            // (1).
            P.mMessage = P.mContext.getText(messageId);
            P.mInputMessagePosition = position;
            return this;
        }

        /**
         * Set the description displayed in the {@link Dialog}.
         *
         * @param message the description to be set
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setMessage(@Nullable CharSequence message) {
            // Leaves P.mInputMessagePosition as it was; use the two-argument form to change it.
            P.mMessage = message;
            return this;
        }

        /**
         * Set the description displayed in the {@link Dialog}.
         *
         * @param message the description to be set
         * @param position hint message position top or bottom
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setMessage(@Nullable CharSequence message, @InputDialogMsgPosition int position) {
            P.mMessage = message;
            P.mInputMessagePosition = position;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param textId   The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setPositiveButton(@StringRes int textId,
                @Nullable DialogInterface.OnClickListener listener) {
            // Does not touch P.mIsAlert, so an earlier isAlert value stays in effect.
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param textId   The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setPositiveButton(@StringRes int textId,
                boolean isAlert, @Nullable DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            P.mIsAlert = isAlert;
            return this;
        }


        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text     The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setPositiveButton(@Nullable CharSequence text,
                @Nullable DialogInterface.OnClickListener listener) {
            // Does not touch P.mIsAlert, so an earlier isAlert value stays in effect.
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text     The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setPositiveButton(@Nullable CharSequence text,
                boolean isAlert, @Nullable DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            P.mIsAlert = isAlert;
            return this;
        }

        /**
         * 初始化confirm是否是enable状态
         * @param isEnable
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setInitPositiveButtonEnable(boolean isEnable){
            // Only records the initial enabled state in P; it reaches the dialog when create()
            // applies P.
            P.mPositiveButtonEnable = isEnable;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param textId   The resource id of the text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setNegativeButton(@StringRes int textId,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text     The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setNegativeButton(@Nullable CharSequence text,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param textId   The resource id of the text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setNeutralButton(@StringRes int textId,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = P.mContext.getText(textId);
            P.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param text     The text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setNeutralButton(@Nullable CharSequence text,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.
         *
         * @param cancelable true：cancelable
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        /**
         * Sets whether the dialog is canceled on a touch outside the window.
         *
         * @param cancelOutSide true to cancel on a touch outside the window
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setCanceledOnTouchOutside(boolean cancelOutSide) {
            P.mCancelOutSide = cancelOutSide;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         *
         * @param onCancelListener {@link DialogInterface.OnCancelListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         * @see #setOnDismissListener(OnDismissListener)
         */
        public Builder setOnCancelListener(@Nullable OnCancelListener onCancelListener) {
            P.mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets the callback that will be called when the dialog is dismissed for any reason.
         *
         * @param onDismissListener {@link OnDismissListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
            P.mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         *
         * @param onKeyListener {@link DialogInterface.OnKeyListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setOnKeyListener(@Nullable DialogInterface.OnKeyListener onKeyListener) {
            P.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param itemsId  the resource id of an array i.e. R.array.foo
         * @param listener {@link DialogInterface.OnClickListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setItems(@ArrayRes int itemsId, @Nullable DialogInterface.OnClickListener listener) {
            // getTextArray keeps any styling on each item.
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            // All list setters share P.mOnClickListener. The last call among setItems, setAdapter,
            // setCursor, setSingleChoiceItems and setSingleChecked decides which listener is used.
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param items    the items to be displayed
         * @param listener {@link DialogInterface.OnClickListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setItems(@Nullable CharSequence[] items,
                                @Nullable DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link ListAdapter},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter  the {@link ListAdapter} to supply the list of items
         * @param listener {@link DialogInterface.OnClickListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setAdapter(@Nullable ListAdapter adapter,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link RecyclerView.Adapter},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter  the {@link RecyclerView.Adapter} to supply the list of items
         * @param listener {@link DialogInterface.OnClickListener} listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setAdapter(@Nullable RecyclerView.Adapter<?> adapter,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mRecyclerAdapter = adapter;
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link Cursor},
         * to be displayed in the dialog as the content, you will be notified of
         * the selected item via the supplied listener.
         *
         * @param cursor      the {@link Cursor} to supply the list of items
         * @param listener    {@link DialogInterface.OnClickListener} listener
         * @param labelColumn the column name on the cursor containing the string to
         *                    display in the label
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setCursor(@Nullable Cursor cursor,
                @Nullable DialogInterface.OnClickListener listener,
                @Nullable String labelColumn) {
            P.mCursor = cursor;
            P.mLabelColumn = labelColumn;
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         * This should be an array type i.e. R.array.foo
         *
         * @param itemsId            the resource id of an array i.e. R.array.foo
         * @param checkedItems       specifies which items are checked.
         *                           It should have the same length as items
         * @param onCheckboxListener definition for responding to user clicks
         * @return This Builder object to allow for chaining of calls to set methods
         * @see #setItems
         */
        @NonNull
        public Builder setMultiChoiceItems(@ArrayRes int itemsId,
                @Nullable boolean[] checkedItems,
                @Nullable DialogInterface.OnMultiChoiceClickListener onCheckboxListener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            // checkedItems is stored as passed, not copied here. It should be as long as the
            // items.
            P.mCheckedItems = checkedItems;
            P.mOnCheckboxClickListener = onCheckboxListener;
            // No builder method resets this flag or P.mIsSingleChoice, so mixing multi-choice and
            // single-choice setters leaves both set.
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param items              the text of the items to be displayed
         *                           in the list.
         * @param checkedItems       specifies which items are checked.
         *                           It should have the same length as items.
         * @param onCheckboxListener definition for responding to user clicks
         * @return This Builder object to allow for chaining of calls to set methods
         * @see #setItems
         */
        @NonNull
        public Builder setMultiChoiceItems(@Nullable CharSequence[] items,
                @Nullable boolean[] checkedItems,
                @Nullable DialogInterface.OnMultiChoiceClickListener onCheckboxListener) {
            P.mItems = items;
            P.mCheckedItems = checkedItems;
            P.mOnCheckboxClickListener = onCheckboxListener;
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link Cursor},
         * to be displayed in the dialog as the content, you will be notified of
         * the selected item via the supplied listener.
         *
         * @param cursor             the {@link Cursor} to supply the list of items
         * @param isCheckedColumn    the column name on the cursor containing the boolean
         *                           value (0 or 1) of whether or not each item will be
         *                           checked
         * @param labelColumn        the column name on the cursor containing the string
         *                           to display in the label
         * @param onCheckboxListener definition for responding to user clicks
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setMultiChoiceItems(@Nullable Cursor cursor,
                                           @Nullable String isCheckedColumn,
                                           @Nullable String labelColumn,
                                           @Nullable DialogInterface.OnMultiChoiceClickListener onCheckboxListener) {
            P.mCursor = cursor;
            P.mIsCheckedColumn = isCheckedColumn;
            P.mLabelColumn = labelColumn;
            P.mOnCheckboxClickListener = onCheckboxListener;
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you
         * will be notified of the selected item via the supplied listener.
         *
         * @param itemsId       the resource id of an array i.e. R.array.foo
         * @param checkedItem   specifies which item is checked.
         * @param listener      notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnClickListener = listener;
            // checkedItem is stored without any range check against the items.
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content, you
         * will be notified of the selected item via the supplied listener.
         *
         * @param items              the text of the items to be displayed
         *                           in the list.
         * @param checkedItem        specifies which item is checked.
         * @param onCheckboxListener definition for responding to user clicks
         * @return This Builder object to allow for chaining of calls to set methods
         * @see #setItems
         */
        @NonNull
        public Builder setSingleChoiceItems(@Nullable CharSequence[] items, int checkedItem,
                @Nullable DialogInterface.OnClickListener onCheckboxListener) {
            P.mItems = items;
            P.mCheckedItem = checkedItem;
            P.mOnClickListener = onCheckboxListener;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link ListAdapter},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter     the {@link ListAdapter} to supply the list of items
         * @param checkedItem specifies which item is checked.
         * @param listener    notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setSingleChoiceItems(@Nullable ListAdapter adapter, int checkedItem,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link RecyclerView.Adapter},
         * to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter     the {@link RecyclerView.Adapter} to supply the list of items
         * @param checkedItem specifies which item is checked.
         * @param listener    notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setSingleChoiceItems(@Nullable RecyclerView.Adapter<?> adapter,
                int checkedItem,
                @Nullable DialogInterface.OnClickListener listener) {
            P.mRecyclerAdapter = adapter;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link Cursor},
         * to be displayed in the dialog as the content, you will be notified of
         * the selected item via the supplied listener.
         *
         * @param cursor      the {@link Cursor} to supply the list of items
         * @param checkedItem specifies which item is checked.
         * @param labelColumn the column name on the cursor containing the string to
         *                    display in the label
         * @param listener    notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setSingleChoiceItems(@Nullable Cursor cursor, int checkedItem,
                @Nullable String labelColumn, @Nullable DialogInterface.OnClickListener listener) {
            P.mCursor = cursor;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mLabelColumn = labelColumn;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * 单Checkbox控件
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChecked(@Nullable CharSequence singleCheckedText,
                                        boolean isSingleChecked,
                                        DialogInterface.OnClickListener listener){
            P.mSingleCheckedText = singleCheckedText;
            // Shares P.mOnClickListener with the list setters, so it replaces their listener and
            // they replace this one.
            P.mOnClickListener = listener;
            P.mIsSingleChecked = isSingleChecked;

            return this;
        }

        /**
         * 插入一个自定义布局
         * @param layoutResId layout resource of the custom view
         * @return This Builder object to allow for chaining of calls to set methods
         */
        @NonNull
        public Builder setView(int layoutResId) {
            // The two setView forms are exclusive. Each clears the other's field, so the last call
            // wins.
            P.mView = null;
            P.mViewLayoutResId = layoutResId;
            return this;
        }

        /**
         * Sets a custom content view for the dialog.
         *
         * @param view the custom view to be displayed in the dialog box
         * @return This Builder object to allow for chaining of calls to set methods
         * @see #setView(int)
         */
        @NonNull
        public Builder setView(@Nullable View view) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            return this;
        }

        /**
         * Sets whether the buttons will be displayed in vertical orientation.
         *
         * @param isButtonVertical set to true to force vertical button orientation
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setButtonVertical(boolean isButtonVertical) {
            P.mIsButtonVertical = isButtonVertical;
            return this;
        }

        /**
         * Sets the elegant text height flag for the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setElegantTextHeight(boolean elegantHeight){
            P.mElegant = elegantHeight;
            return this;
        }

        public Builder setNoBtnBottomInsets(int noBtnInsets) {
            P.mNoBtnInsets = noBtnInsets;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            P.mAutoDismiss = autoDismiss;
            return this;
        }

        /**
         * Returns void, so unlike the other setters it cannot be chained.
         */
        public void setInputDialog(boolean isInputDialog) {
            P.mIsInputDialog = isInputDialog;
        }

        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            P.mOnItemSelectedListener = listener;
            return this;
        }

        /**
         * 在调用完所有的Builder方法之后，创建一个对应实例，其中一切有关当前弹窗的如何展示
         * 的构建都会嵌入到Prompt中一个控制器类中。
         */
        public PromptDialog create() {
            // Apply the parameters to the dialog controller
            P.apply(dialog.mController);
            dialog.setCancelable(P.mCancelable);
            dialog.setCanceledOnTouchOutside(P.mCancelOutSide);
            // For AppDialogFragment use, the builder's cancel and dismiss listeners are never
            // installed on the dialog. The protected constructor skips its cancel listener under
            // the same condition.
            if (!P.mIsAppDialogFragment) {
                dialog.setOnCancelListener(P.mOnCancelListener);
                dialog.setOnDismissListener(P.mOnDismissListener);
            }
            // Only a non-null key listener is installed, so passing null does not clear one
            // already set on the dialog.
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            // Done last, after P.apply, so haveInputAbility is read from a controller that already
            // holds the builder's parameters. onConfigurationChanged repeats this call using the
            // controller's cancel state.
            Utils.setDialogWindowBackGround(P.mContext, dialog,
                    P.mCancelable, P.mCancelOutSide,
                    dialog.mController.haveInputAbility());
            return dialog;
        }

        /**
         * Creates an {@link PromptDialog} with the arguments supplied to this builder and
         * {@link Dialog#show()}'s the dialog.
         */
        public PromptDialog show() {
            // Shows the builder's single dialog instance; repeated calls show the same dialog.
            PromptDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Builder2 presets cancel behavior by dialog type. These calls only write P, so later
     * setCancelable or setCanceledOnTouchOutside calls on the builder still take effect.
     */
    public static class Builder2 extends Builder {

        public Builder2(Context context, int type) {
            this(context, 0, type);
        }

        public Builder2(@NonNull Context context, int themeResId, int type) {
            super(context, themeResId);
            // Only NORMAL_LIST keeps the cancel flags P starts with; every other type starts
            // non-cancelable and ignores outside touches.
            if (type != PromptDialogType.NORMAL_LIST) {
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            }
        }
    }

}
