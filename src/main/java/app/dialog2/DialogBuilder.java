/*
 * Shared builder contract that lets callers configure either dialog the same way: setters return
 * the builder for chaining, create yields the configured dialog, and show creates and displays it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;

public interface DialogBuilder {

    Dialog create();

    DialogBuilder setCancelable(boolean cancelable);

    DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside);

    DialogBuilder setMessage(int message);

    DialogBuilder setMessage(CharSequence message);

    DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    DialogBuilder setTitle(int titleId);

    Dialog show();

}
