package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.R;

/**
 * IndeterminateProgressDialog is a dialog with a indeterminate progressbar
 *
 */
public class IndeterminateProgressDialog {
    /**
     * Each call builds and shows a new dialog and returns it, for the caller to dismiss. The
     * layout is inflated without a parent.
     */
    public static PromptDialog show(Context context, CharSequence message) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.os_indeterminate_progress_dialog_layout, null);
        ((TextView) contentView.findViewById(R.id.text_message)).setText(message);
        PromptDialog.Builder baseDialog = new PromptDialog.Builder(context);
        baseDialog.setView(contentView);
        return baseDialog.show();
    }

    /**
     * Resolves the text first, then delegates to the CharSequence overload.
     */
    public static PromptDialog show(Context context, int resid) {
        return show(context, context.getText(resid));
    }

}
