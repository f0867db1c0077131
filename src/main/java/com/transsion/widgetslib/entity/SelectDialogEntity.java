package com.transsion.widgetslib.entity;

/**
 * One row of a select dialog: its text.
 */
public class SelectDialogEntity {
    private final CharSequence mText;

    public SelectDialogEntity(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }
}
