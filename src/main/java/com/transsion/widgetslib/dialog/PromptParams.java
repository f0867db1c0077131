/*
 * Holds every setting gathered for a prompt dialog and copies them onto a PromptController in
 * apply. Callers write the public fields directly; the constructor only stores the context and
 * turns cancelable, cancel-on-outside-touch and auto-dismiss on. apply pushes the title, icon,
 * message, custom view and the three buttons first. It then picks at most one list source by a
 * fixed priority, adds the optional single-checked row, and ends with the checked item and the
 * dismissal and cancel flags.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class contains methods to manage and perform operations on the PromptParams
 *
 */

public final class PromptParams {
    public final Context mContext;
    /**
     * Read only on the multi-choice path, and only together with mItems; the cursor path takes
     * checked state from mIsCheckedColumn instead.
     */
    public boolean[] mCheckedItems;
    public boolean mIsAlert;
    public boolean mIsMultiChoice;
    public boolean mIsSingleChoice;
    public boolean mAutoDismiss;
    public CharSequence[] mItems;
    public String mIsCheckedColumn;
    public boolean mIsAppDialogFragment;
    public String mLabelColumn;
    public CharSequence mSingleCheckedText;
    public boolean mIsSingleChecked;
    public boolean mIsInputDialog = false;
    public CharSequence mMessage;
    public CharSequence mNegativeButtonText;
    public CharSequence mNeutralButtonText;
    public CharSequence mPositiveButtonText;
    public boolean mPositiveButtonEnable = true;
    public CharSequence mTitle;
    public CharSequence mTopTitle;
    public View mView;
    public int mViewLayoutResId;
    public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Starts at -1 and reaches the controller only when mIsSingleChoice is set.
     */
    public int mCheckedItem = -1;
    public RecyclerView.Adapter<?> mRecyclerAdapter;
    public ListAdapter mAdapter;
    public Cursor mCursor;
    public DialogInterface.OnClickListener mOnClickListener;
    public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;

    public Drawable mIcon;

    public boolean mCancelable;

    public boolean mCancelOutSide;

    public DialogInterface.OnCancelListener mOnCancelListener;

    public boolean mElegant = true;
    public boolean mIsButtonVertical;
    public OnPrepareListViewListener mOnPrepareListViewListener;
    public DialogInterface.OnKeyListener mOnKeyListener;
    public DialogInterface.OnDismissListener mOnDismissListener;

    public int mNoBtnInsets = 0;

    public int mInputMessagePosition = 0;

    public DialogInterface.OnClickListener mPositiveButtonListener;

    public DialogInterface.OnClickListener mNegativeButtonListener;

    public DialogInterface.OnClickListener mNeutralButtonListener;



    /**
     * Interface definition for a callback to be invoked before the ListView will be bound to an
     * adapter.
     */
    public interface OnPrepareListViewListener {

        /**
         * Called before the ListView is bound to an adapter.
         * @param listView The ListView that will be shown in the dialog.
         */
        void onPrepareListView(ListView listView);
    }

    /**
     * Cancel, outside-touch cancel and auto-dismiss all default to true, so a caller must clear
     * them explicitly to get a modal dialog that stays open.
     */
    public PromptParams(Context context) {
        mCancelable = true;
        mCancelOutSide = true;
        mAutoDismiss = true;
        mContext = context;
    }

    public void apply( PromptController dialog) {
        dialog.setTopTitle(mTopTitle);

        dialog.setTitleView(mTitle);

        dialog.setIcon(mIcon);

        dialog.setMessageView(mMessage);

        dialog.setView(mViewLayoutResId, mView);

        dialog.setIsAlert(mIsAlert);

        // The same null fourth argument is passed for all three buttons, so only text and a click
        // listener are forwarded from these params.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                mPositiveButtonListener, null);

        dialog.setPositiveButtonEnable(mPositiveButtonEnable);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                mNegativeButtonListener, null);

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                mNeutralButtonListener, null);

        dialog.setButtonVertical(mIsButtonVertical);

        dialog.setNoBtnBottomInsets(mNoBtnInsets);

        dialog.setInputMessagePosition(mInputMessagePosition);
        // The multi-choice flag wins over the single-choice flag. Within each branch mItems wins
        // over adapters, which win over the cursor, and the multi-choice branch ignores adapters
        // altogether. If every source is null, no list call is made. For example, single choice
        // with both mItems and mAdapter set calls setSingleChoiceList(mItems, ...), and the
        // adapter is dropped.
        if (mIsMultiChoice) {
            if (mItems != null) {
                dialog.setMultiChoiceList(mItems, mCheckedItems, mOnCheckboxClickListener);
            } else if (mCursor != null) {
                dialog.setMultiChoiceList(mCursor,
                        mLabelColumn, mIsCheckedColumn,
                        mOnCheckboxClickListener);
            }
        } else if (mIsSingleChoice) {
            if (mItems != null) {
                dialog.setSingleChoiceList(mItems, mOnClickListener);
            } else if (mRecyclerAdapter != null || mAdapter != null) {
                // When both adapter kinds are set, the RecyclerView adapter is used and the
                // ListAdapter is ignored.
                if(mRecyclerAdapter != null)
                    dialog.setSingleChoiceList(mRecyclerAdapter, mOnClickListener);
                else
                    dialog.setSingleChoiceList(mAdapter, mOnClickListener);
            } else if (mCursor != null) {
                dialog.setSingleChoiceList(mCursor, mLabelColumn,
                        mOnClickListener);
            }
        } else {
            if (mItems != null) {
                dialog.setList(mItems, mOnClickListener);
            } else if (mRecyclerAdapter != null || mAdapter != null) {
                if(mRecyclerAdapter != null)
                    dialog.setList(mRecyclerAdapter, mOnClickListener);
                else
                    dialog.setList(mAdapter, mOnClickListener);
            } else if (mCursor != null) {
                dialog.setList(mCursor, mLabelColumn, mOnClickListener);
            }
        }
        // Added independently of whichever list path ran above, and it shares mOnClickListener
        // with the list items.
        if (mSingleCheckedText != null) {
            dialog.setSingleChecked(mSingleCheckedText, mIsSingleChecked, mOnClickListener);
        }
        if (mOnPrepareListViewListener != null) {
            dialog.onPrepareListView(mOnPrepareListViewListener);

        }
        // Sent only after the single-choice list has been handed to the controller, so the index
        // refers to that list.
        if (mIsSingleChoice) {
            dialog.setCheckedItem(mCheckedItem);
        }
        dialog.setAutoDismiss(mAutoDismiss);
        dialog.setIsInputDialog(mIsInputDialog);
        dialog.setIsAppDialogFragment(mIsAppDialogFragment);
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelOutSide);
    }
}
