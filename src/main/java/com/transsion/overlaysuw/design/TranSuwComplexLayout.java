/*
 * Builds a setup-wizard frame from an icon, a title, a secondary title and back/next buttons, all
 * looked up by id among the inflated children. The constructor reads text, drawable and visibility
 * values from the styled attributes into fields, and onFinishInflate pushes them onto the found
 * views. onLayout then moves every child after index 0 below the title, working from the margins
 * captured on the first pass. Button clicks reach a NavigationListener only after
 * setNavigationBarListener registers this layout as their click handler, which needs
 * onFinishInflate to have found the buttons.
 */
package com.transsion.overlaysuw.design;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.resources.DrawableResIds;
import app.resources.ResIds;
import resources.ViewIds;

import com.transsion.magazineservice.R;
import com.transsion.widgetslib.util.Utils;

import java.util.HashMap;

/**
 * Setup wizard layout with an icon, titles and navigation buttons.
 */
public class TranSuwComplexLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Callback for the two buttons: onClick maps the back button to onNavigateBack and the next
     * button to onNavigateNext.
     */
    public interface NavigationListener {

        void onNavigateBack();

        void onNavigateNext();
    }

    /**
     * Attribute values read in the constructor and applied to the views in onFinishInflate;
     * secondaryTitleVisible is also read again in onLayout.
     */
    private Drawable iconDrawable;
    private boolean iconVisible;
    private boolean navbarBackVisible;
    private boolean navbarNextVisible;
    private ImageView iconImage;
    private ImageButton navbarBackButton;
    private Button navbarNextButton;
    private boolean titleVisible;
    private String navbarNextText;
    private TextView title;
    private boolean secondaryTitleVisible;
    private NavigationListener navigationListener;
    private String titleText;
    private TextView secondaryTitle;
    private String secondaryTitleText;
    /**
     * Counts onLayout passes: at 0 the base margins are recorded, and past 3 onLayout stops
     * adjusting.
     */
    private int layoutPassCount;
    /**
     * Child index to the margin it had on layout pass 0, so every pass computes from those values
     * and not from its own earlier results.
     */
    private HashMap topMargins;
    private HashMap bottomMargins;

    public ImageView getSuwIconImage() {
        return iconImage;
    }

    public ImageButton getSuwNavbarBack() {
        return navbarBackButton;
    }

    public Button getSuwNavbarNext() {
        return navbarNextButton;
    }

    public TextView getSuwSecondaryTitle() {
        return secondaryTitle;
    }

    public TextView getSuwTitle() {
        return title;
    }

    @Override
    public void onClick(View view) {
        // Without a listener clicks are dropped; the view is matched by identity against the two
        // buttons.
        if (navigationListener != null) {
            if (view == getSuwNavbarBack()) {
                navigationListener.onNavigateBack();
            } else if (view == getSuwNavbarNext()) {
                navigationListener.onNavigateNext();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // find views.
        iconImage = findViewById(ViewIds.iconImage);
        iconImage.setImageDrawable(iconDrawable);
        // GONE takes the header views out of the layout entirely, unlike the INVISIBLE used for
        // the buttons below.
        iconImage.setVisibility(iconVisible ? View.VISIBLE : View.GONE);

        title = findViewById(ViewIds.title);
        title.setText(titleText);
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

        secondaryTitle = findViewById(ViewIds.secondaryTitle);
        secondaryTitle.setText(secondaryTitleText);
        // Hide the secondary title when it has no text.
        if (secondaryTitleText == null) {
            // Missing text forces the flag off even if the attribute asked for visible, and
            // onLayout then takes the other bottom-margin formula.
            secondaryTitleVisible = false;
        }
        secondaryTitle.setVisibility(secondaryTitleVisible ? View.VISIBLE : View.GONE);

        navbarBackButton = findViewById(ViewIds.navbarBack);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        navbarBackButton.setVisibility(navbarBackVisible ? View.VISIBLE : View.INVISIBLE);

        navbarNextButton = findViewById(ViewIds.navbarNext);
        navbarNextButton.setText(navbarNextText);
        // When Utils.IS_ITEL is set, the next button's background becomes DrawableResIds.idSingle,
        // resolved against this context's theme.
        if (Utils.IS_ITEL) {
            navbarNextButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableResIds.idSingle, getContext().getTheme()));
        }
        navbarNextButton.setVisibility(navbarNextVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Places every child after the first below the title and adjusts its bottom margin.
     * The original margins are recorded on the first pass; only the first few passes change anything.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Passes 0 to 3 adjust margins; later calls only run the FrameLayout layout. Because
        // setLayoutParams below requests another layout, this cap is what ends the chain of
        // passes.
        if (layoutPassCount > 3) {
            return;
        }

        int children = getChildCount();
        // ResIds.idSecond in pixels, used as the gap under the title and again in the bottom
        // margins.
        int topSpacing = getResources().getDimensionPixelSize(ResIds.idSecond);
        for (int i = 0; i < children; i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Recording only on the first pass keeps the margins from growing by the title height
            // on every later pass.
            if (layoutPassCount == 0) {
                topMargins.put(i, params.topMargin);
                bottomMargins.put(i, params.bottomMargin);
            }
            if (i >= 1) {
                // Example: title top 40, title height 60, recorded top margin 10, spacing 16 gives
                // 40 + 10 + 60 + 16 = 126. A missing entry counts as 0.
                int topMargin = (Integer)topMargins.get(i) != null ? (Integer)topMargins.get(i) : 0;
                params.topMargin = title.getTop() + topMargin + title.getMeasuredHeight() + topSpacing;
                int margin = (Integer)bottomMargins.get(i) != null ? (Integer)bottomMargins.get(i) : 0;
                if (secondaryTitleVisible) {
                    // Example: recorded bottom margin 0 and spacing 16 give 32.
                    params.bottomMargin = margin + 2 * topSpacing;
                } else {
                    // Example: recorded 0, first child height 1000, spacing 16, next button top
                    // 900 gives 0 + 1000 + 16 - 900 = 116.
                    params.bottomMargin = margin + getChildAt(0).getMeasuredHeight() + topSpacing - navbarNextButton.getTop();
                }
            }
            // Setting the params requests a new layout, which the pass cap above bounds.
            child.setLayoutParams(params);
        }
        layoutPassCount ++;
    }

    public void setNavigationBarListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
        // A null listener is stored but the buttons keep this click handler, and onClick then
        // ignores their clicks. This must run after onFinishInflate, since the buttons are only
        // found there.
        if (navigationListener != null) {
            getSuwNavbarBack().setOnClickListener(this);
            getSuwNavbarNext().setOnClickListener(this);
        }
    }

    protected TranSuwComplexLayout() {
        super(null);
    }

    /**
     * Inflated from a layout: what it shows comes from the suw* attributes there.
     */
    public TranSuwComplexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The maps are created before any layout pass so the first pass can record into them.
        topMargins = new HashMap();
        bottomMargins = new HashMap();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TranSuwComplexLayout);
        iconDrawable = a.getDrawable(R.styleable.TranSuwComplexLayout_suwIcon);
        // Each visibility flag defaults to true when its attribute is absent; absent strings stay
        // null.
        iconVisible = a.getBoolean(R.styleable.TranSuwComplexLayout_suwIconVisible, true);
        titleText = a.getString(R.styleable.TranSuwComplexLayout_suwTitle);
        titleVisible = a.getBoolean(R.styleable.TranSuwComplexLayout_suwTitleVisible, true);
        secondaryTitleText = a.getString(R.styleable.TranSuwComplexLayout_suwSecondaryTitle);
        secondaryTitleVisible = a.getBoolean(R.styleable.TranSuwComplexLayout_suwSecondaryTitleVisible, true);
        navbarBackVisible = a.getBoolean(R.styleable.TranSuwComplexLayout_suwNavbarBackVisible, true);
        navbarNextText = a.getString(R.styleable.TranSuwComplexLayout_suwNavbarNextText);
        navbarNextVisible = a.getBoolean(R.styleable.TranSuwComplexLayout_suwNavbarNextVisible, true);
        // The TypedArray is returned to the pool here and must not be read afterwards.
        a.recycle();
    }
}
