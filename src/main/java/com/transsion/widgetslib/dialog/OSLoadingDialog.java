/*
 * Shows a small centred, non-cancelable loading dialog containing an OSLoadingView and a message.
 * The constructors are private, so instances come only from Builder, which creates the dialog at
 * once and fills it through setMessage. The dismiss() override releases the loading view after the
 * window is gone and drops the reference, so a second dismiss() does not release it again.
 */
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.view.OSLoadingView;

/**
 * description: A Dialog with loading animation for showing loading state
 */
public class OSLoadingDialog extends Dialog {
    private OSLoadingView mOsLoading;

    private OSLoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private OSLoadingDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The dialog exists from the constructor on, and setMessage supplies its content. show()
     * without a prior setMessage therefore shows no content view set by this class.
     */
    public static class Builder {
        private Context mContext;
        private View mContainer;
        private OSLoadingDialog mDialog;
        private OSLoadingView mOsLoading;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, @StyleRes int themeResId) {
            mContext = context;
            int loadingTheme = R.style.OS_Dialog_Loading;
            // Any theme id below 0x01000000, including the 0 passed by the one-argument
            // constructor, falls back to R.style.OS_Dialog_Loading.
            if (themeResId >= 0x01000000) {
                loadingTheme = themeResId;
            }
            mDialog = new OSLoadingDialog(context, loadingTheme);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            // On fold-screen builds a title string is set on the dialog; centerInPage(true) clears
            // it again.
            if (Utils.OS_FOLD_SCREEN_SUPPORT) {
                mDialog.setTitle(context.getString(R.string.os_string_fold_dialog_title_verify));
            }
        }

        public Builder setMessage(String message) {
            return setMessage(message, false);
        }

        /**
         * Each call inflates a new layout and replaces the content view. transparent picks the
         * mask layout, white dots and the alternate background; otherwise the normal layout,
         * default dot colour and background are used. The dialog's mOsLoading is pointed at the
         * new view, so dismiss() releases the one currently shown.
         */
        public Builder setMessage(String message, boolean transparent) {
            int layoutId = transparent ? R.layout.os_dialog_loading_mask : R.layout.os_dialog_loading;
            mContainer = LayoutInflater.from(mContext).inflate(layoutId, null, true);
            mOsLoading = mContainer.findViewById(R.id.osLoading);
            mDialog.mOsLoading = mOsLoading;
            TextView messageTv = mContainer.findViewById(R.id.messageTv);
            messageTv.setText(message);
            // The dot colour is set only when the inflated layout contains an osLoading view.
            if (mOsLoading != null) {
                int dotColor = transparent ? R.color.os_color_white100 : R.color.os_loading_view_dot_color;
                mOsLoading.setDotColor(dotColor);
            }
            mDialog.setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int bgDrawResId = transparent ? R.drawable.os_loading_dialog_ims_bg : R.drawable.os_loading_dialog_bg;
            mDialog.getWindow().setBackgroundDrawableResource(bgDrawResId);
            mDialog.getWindow().setWindowAnimations(R.style.OsInputDialogAnimStyle);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(messageId, false);
        }

        public Builder setMessage(int messageId, boolean transparent) {
            return setMessage(mContext.getResources().getString(messageId), transparent);
        }

        /**
         * Passing false leaves the title as it is.
         */
        public Builder centerInPage(boolean center) {
            if (center) {
                mDialog.setTitle(null);
            }
            return this;
        }

        public OSLoadingDialog show() {
            if (mDialog != null) {
                mDialog.show();
            }
            // Returns the same dialog instance on every call.
            return mDialog;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mOsLoading != null) {
            mOsLoading.release();
            mOsLoading = null;
        }
    }
}
