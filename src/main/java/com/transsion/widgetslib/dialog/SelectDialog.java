/*
 * Builds a dialog that shows a checkable list of SelectDialogEntity items, delegating title,
 * message, buttons and cancel behaviour to PromptDialog.Builder. setSelectItems inflates the list,
 * creates the adapter and stores the count flags. The positive button wraps the caller's listener
 * so a click reports the adapter's checked list. show calls create, which builds a fresh
 * PromptDialog and, when counting, fills the button label. The click and show listeners read
 * mAdapter, which only setSelectItems creates, so it is expected to run before the dialog is
 * shown.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.StringRes;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.adapter.SelectDialogAdapter;
import com.transsion.widgetslib.entity.SelectDialogEntity;

import java.util.List;

/**
 * SelectDialog主要包括"标题按钮"和"选中列表"
 */
public class SelectDialog {

    /**
     * Receives the list returned by the adapter's getCheckedList when the positive button is
     * pressed.
     */
    public interface OnSelectButtonListener{
        void onClick(List<Boolean> checkedList);
    }

    private Context mContext;
    private PromptDialog.Builder mBuilder;
    private PromptDialog mDialog;
    private SelectDialogAdapter mAdapter;
    /**
     * Kept separately so the checked-count suffix can be rebuilt from the plain label on each
     * click, rather than appended to an already suffixed label.
     */
    private CharSequence mBtnPositiveText;

    /** 是否显示选中个数, 默认为false */
    private boolean mIsCount = false;
    /** 是否有全选按钮, 默认为false */
    private boolean mIsAll = false;

    public SelectDialog(Context context) {
        this(context, false);
    }

    public SelectDialog(Context context, boolean oldButtonStyle){
        this.mContext = context;
        mBuilder =  new PromptDialog.Builder(context, oldButtonStyle);
    }

    public SelectDialog setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SelectDialog setMessage(@StringRes int message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SelectDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public SelectDialog setNegativeButton( @StringRes int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public SelectDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SelectDialog setTitle(@StringRes int title) {
        mBuilder.setTitle(title);
        return this;
    }

    /**
     * The text is stored before the builder button is set, because the private overload reads
     * mBtnPositiveText.
     */
    public SelectDialog setPositiveButton(CharSequence text, final OnSelectButtonListener listener) {
        mBtnPositiveText = text;
        setPositiveButton(listener);
        return this;
    }

    /**
     * The resource is resolved to a CharSequence right away, so the count suffix can be
     * concatenated to it later.
     */
    public SelectDialog setPositiveButton( @StringRes int textId, final OnSelectButtonListener listener) {
        mBtnPositiveText = mContext.getText(textId);
        setPositiveButton(listener);
        return this;
    }

    public PromptDialog show() {
        return show(false);
    }

    /**
     * Each call goes through create, which replaces mDialog, so a repeated show displays a new
     * dialog built from the same builder.
     */
    public PromptDialog show(boolean invokeWindow) {
        create(invokeWindow);
            mDialog.show();
        return mDialog;
    }

    /**
     * A null listener still produces a positive button; the click then just skips the callback.
     */
    private void setPositiveButton(final  OnSelectButtonListener listener) {
        mBuilder.setPositiveButton(mBtnPositiveText, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null)
                    listener.onClick(mAdapter.getCheckedList());
            }            
        });
    }

    /**
     * Each call inflates a new layout and replaces mAdapter, so the positive button and the count
     * label always refer to the most recent item list.
     */
    private View setListView(List<SelectDialogEntity> items , boolean isCheckAll) {
        View listview = LayoutInflater.from(mContext).inflate(R.layout.os_select_dialog_layout, (ViewGroup) null);
        ListView listView = (ListView) listview.findViewById(R.id.select_dialog_list);
        mAdapter = new SelectDialogAdapter(mContext, items, isCheckAll);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's check state is updated first, so getCheckCount below already
                // includes this click. With the label "OK" and three items checked, the button
                // reads "OK(3)". A hidden positive button keeps its text.
                mAdapter.setCheckedItem(position);
                Button btnPositive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (mIsCount && btnPositive.getVisibility() == View.VISIBLE) {
                    int checkItems = mAdapter.getCheckCount();
                    btnPositive.setText(mBtnPositiveText + "(" + checkItems + ")");
                }
            }  
        });
        return listview;
    }

    /**
     * Creates the dialog.
     * @param invokeWindow whether force to invoke the dialog as system alert window
     */
    public PromptDialog create(boolean invokeWindow) {
        // The window type must be set here, before show, for it to affect the dialog window.
        mDialog = mBuilder.create();
        if(invokeWindow) mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // When every item starts checked, no click has yet set the label, so it is filled with the
        // checked count on show. Five items give "OK(5)".
        if(mIsCount && mIsAll){
            mDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    Button btnPositive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnPositive.setText(mBtnPositiveText + "(" +  mAdapter.getCheckCount() + ")");
                }
            });
        }
        return mDialog;
    }

    public SelectDialog setCancelable(boolean cancelable) {
        this.mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * Sets whether the dialog is canceled when touched outside the window's bounds.
     * @param canceledOnTouchOutside whether the dialog is canceled when touched outside the window
     */
    public SelectDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * The flags are stored before the list view is built; they are read later by the item click
     * handler and by create. Calling this again replaces the builder's view with a new list.
     */
    public SelectDialog setSelectItems(List<SelectDialogEntity> items, boolean isCheckAll, boolean isShowCheckedCount) {
        this.mIsCount = isShowCheckedCount;
        this.mIsAll = isCheckAll;
        mBuilder.setView(setListView(items,isCheckAll));
        return this;
    }

}
