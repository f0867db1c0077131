/*
 * A ScrollView that attaches an over-scroll bounce effect to itself. The two shorter constructors
 * delegate to the three-argument one, so the effect is set up however the view is created.
 */
package com.transsion.magazineservice.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;

public class SpringScrollView extends ScrollView {
    public SpringScrollView(Context context) {
        this(context, null);
    }

    public SpringScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OverScrollDecorHelper.setUpOverScroll(this);
    }
}
