/*
 * Backs a list of select rows: mItems gives each row's text, and mChecked holds one flag per row
 * at the same index. setCheckedItem flips a flag and asks the list to redraw, getView copies each
 * flag into its row's check box, and getCheckedList and getCheckCount read the current flags.
 */
package com.transsion.widgetslib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.entity.SelectDialogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a select dialog, each with a check box; all start checked or all unchecked, and a
 * tap on a row flips its box.
 */
public class SelectDialogAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SelectDialogEntity> mItems;
    private final List<Boolean> mChecked;

    public SelectDialogAdapter(Context context, List<SelectDialogEntity> items, boolean isCheckAll) {
        mContext = context;
        // A null list becomes an empty one, so the count is 0 and no row is shown.
        mItems = items != null ? items : new ArrayList<>();
        // Starts with one flag per item, all equal to isCheckAll. For example, three items with
        // true give [true, true, true] and a getCheckCount of 3.
        mChecked = new ArrayList<>(mItems.size());
        for (int i = 0; i < mItems.size(); i++) {
            mChecked.add(isCheckAll);
        }
    }

    /** Flips the check of one row. */
    public void setCheckedItem(int position) {
        // Positions outside the list are ignored instead of throwing.
        if (position < 0 || position >= mChecked.size()) {
            return;
        }
        mChecked.set(position, !mChecked.get(position));
        notifyDataSetChanged();
    }

    /** One checked state a row, in row order. */
    public List<Boolean> getCheckedList() {
        // Returns a copy, so callers cannot change the adapter's flags through it.
        return new ArrayList<>(mChecked);
    }

    public int getCheckCount() {
        int count = 0;
        for (Boolean checked : mChecked) {
            if (checked) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SelectDialogEntity getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both the text and the check state are set on every call to
        // overwrite whatever the reused row showed before.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.os_select_dialog_item, parent, false);
        TextView text = view.findViewById(R.id.os_select_dialog_item_text);
        CheckBox check = view.findViewById(R.id.os_select_dialog_item_check);
        text.setText(mItems.get(position).getText());
        check.setChecked(mChecked.get(position));
        return view;
    }
}
