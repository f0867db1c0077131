/*
 * Builds a non-cancelable PromptDialog holding an OSLoadingView and a message, shown with the
 * input-dialog window animation. create() inflates fresh content on each call. Unless
 * setAppDialogFragment(true) was chosen, it also releases the loading view when the dialog is
 * dismissed; otherwise the caller releases it through dismissOprate(). show() creates and shows a
 * new dialog and keeps it in mDialog.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.OSLoadingView;

public class OSLoadingBottomDialog {
    private Context mContext;
    private PromptDialog mDialog;
    private PromptDialog.Builder mBuilder;
    /**
     * Read only in create(), so setMessage must come first.
     */
    private String loadingText;
    private boolean mAppDialogFragment;
    /**
     * Points at the loading view from the latest create(); both release paths use it.
     */
    private OSLoadingView mLoadingView;

    public OSLoadingBottomDialog(Context context) {
        this(context, false);
    }

    public OSLoadingBottomDialog(Context context, boolean isFullScreen) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(context, isFullScreen);
        mBuilder.setCanceledOnTouchOutside(false);
        mBuilder.setCancelable(false);
    }

    public OSLoadingBottomDialog setMessage(String message) {
        loadingText = message;
        return this;
    }

    public OSLoadingBottomDialog setMessage(int messageId) {
        return setMessage(mContext.getResources().getString(messageId));
    }

    public PromptDialog create() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.os_dialog_loading_bottom, null);
        TextView msgTv = rootView.findViewById(R.id.messageTv);
        msgTv.setText(loadingText);
        mLoadingView = rootView.findViewById(R.id.osLoading);
        mBuilder.setView(rootView);
        PromptDialog dialog = mBuilder.create();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.OsInputDialogAnimStyle);
        // When hosted as an app dialog fragment, no dismiss listener is attached here and release
        // goes through dismissOprate() instead.
        if (!mAppDialogFragment) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mLoadingView != null) {
                        mLoadingView.release();
                    }
                }
            });
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        return dialog;
    }

    /**
     * Releases the current loading view without dismissing the dialog.
     */
    public void dismissOprate() {
        if (mLoadingView != null) {
            mLoadingView.release();
        }
    }

    public OSLoadingBottomDialog setAppDialogFragment(boolean appDialogFragment) {
        this.mAppDialogFragment = appDialogFragment;
        return this;
    }

    public PromptDialog show() {
        mDialog = create();
        mDialog.show();
        return mDialog;
    }
}
