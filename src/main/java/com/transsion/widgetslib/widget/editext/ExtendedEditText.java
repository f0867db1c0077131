/*
 * EditText that records every TextWatcher added through it, so clearTextChangedListeners can
 * remove them all at once. It also routes two focus listeners, an external one and a "self" one,
 * through itself. The view registers itself as its single focus listener with View only while at
 * least one of the two is set. mHasRegisterFocusChangeListener tracks whether that registration is
 * in place.
 */
package com.transsion.widgetslib.widget.editext;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * @desc: EditText that keeps track of its added TextWatchers so they can be cleared together
 */
public class ExtendedEditText extends EditText implements View.OnFocusChangeListener {

    /**
     * Null until the first watcher is added. Adding the same watcher twice stores it twice.
     */
    private ArrayList<TextWatcher> mListeners = null;
    private OnFocusChangeListener mOnFocusChangeListener = null;
    private OnFocusChangeListener mSelfOnFocusChangeListener = null;
    /**
     * True while this view is installed as its own View-level focus listener.
     */
    private boolean mHasRegisterFocusChangeListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * add text listener
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is created lazily and set back to null by clearTextChangedListeners.
        if (mListeners == null) {
            mListeners = new ArrayList<TextWatcher>();
        }
        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
    }

    /**
     * clear listeners
     */
    public void clearTextChangedListeners() {
        if (mListeners != null) {
            // This calls super directly because the overridden remove would change mListeners
            // during the loop, which would fail the iteration.
            for (TextWatcher listener : mListeners) {
                super.removeTextChangedListener(listener);
            }
            mListeners.clear();
            mListeners = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The self listener always runs before the external one.
        if (mSelfOnFocusChangeListener != null){
            mSelfOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mListeners != null) {
            // Only the first matching entry is dropped. Super is called anyway, so watchers that
            // were not tracked are still removed.
            int i = mListeners.indexOf(watcher);
            if (i >= 0) {
                mListeners.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The first non-null listener installs this view with View. The registration is undone
        // only when both listeners become null.
        if (!mHasRegisterFocusChangeListener && listener != null) {
            mHasRegisterFocusChangeListener = true;
            super.setOnFocusChangeListener(this);
        } else if (listener == null && mSelfOnFocusChangeListener == null && mHasRegisterFocusChangeListener) {
            mHasRegisterFocusChangeListener = false;
            super.setOnFocusChangeListener(null);
        }
        // The listener is stored even when the registration does not change.
        mOnFocusChangeListener = listener;
    }

    public void setSelfOnFocusChangeListener(OnFocusChangeListener listener) {
        // This mirrors setOnFocusChangeListener, with the roles of the two listeners swapped.
        if (!mHasRegisterFocusChangeListener && listener != null) {
            mHasRegisterFocusChangeListener = true;
            super.setOnFocusChangeListener(this);
        } else if (listener == null && mOnFocusChangeListener == null && mHasRegisterFocusChangeListener) {
            mHasRegisterFocusChangeListener = false;
            super.setOnFocusChangeListener(null);
        }
        mSelfOnFocusChangeListener = listener;
    }
}
