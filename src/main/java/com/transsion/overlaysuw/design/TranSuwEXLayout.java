/*
 * Builds a setup-wizard frame with an icon, a title layout holding the title and secondary title,
 * and back/next buttons that both carry text. The constructor reads the attribute values into
 * fields, and onFinishInflate finds the views by id and applies those values. onLayout shifts the
 * children down by the status bar height, starting from the margins captured on the first pass,
 * and puts children from index 2 under the measured title layout. It can also give every child
 * start/end margins on large screens. setLayoutDirection passes the direction on to contentView
 * when that field is set.
 */
package com.transsion.overlaysuw.design;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResIds;
import resources.ViewIds;

import com.transsion.magazineservice.R;
import com.transsion.widgetslib.util.Utils;

import java.util.HashMap;

/**
 * Setup wizard layout with an icon, a title layout and navigation buttons.
 */
public class TranSuwEXLayout extends FrameLayout implements View.OnClickListener {

    public interface NavigationListener {
    }

    private Drawable iconDrawable;
    private boolean iconVisible;
    private boolean navbarBackVisible;
    private boolean navbarNextVisible;
    private ImageView iconImage;
    private Button navbarBackButton;
    private Button navbarNextButton;
    private boolean titleVisible;
    private String navbarBackText;
    private String navbarNextText;
    private TextView title;
    private boolean secondaryTitleVisible;
    private String titleText;
    private TextView secondaryTitle;
    private String secondaryTitleText;
    private LinearLayout titleLayout;
    private int layoutPassCount;
    /**
     * Initialized at declaration, so the maps exist whichever constructor ran before the first
     * layout pass.
     */
    private HashMap topMargins = new HashMap();
    private HashMap bottomMargins = new HashMap();
    /**
     * When true, children from index 2 keep their bottom margin as it is.
     */
    private boolean bottomMarginSkipped;
    /**
     * When true, and Utils.isLargeScreen reports a large screen, every child gets ResIds.idFirst
     * as its start and end margin.
     */
    private boolean largeScreenMargins;
    private RelativeLayout contentView;

    public ImageView getSuwIconImage() {
        return iconImage;
    }

    public Button getSuwNavbarBack() {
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

    public LinearLayout getSuwTitleLayout() {
        return titleLayout;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onLayout reads this group's measured height to place the children from index 2 under it.
        titleLayout = findViewById(ViewIds.titleLayout);
        // find views.
        iconImage = findViewById(ViewIds.iconImage);
        iconImage.setImageDrawable(iconDrawable);
        iconImage.setVisibility(iconVisible ? View.VISIBLE : View.GONE);

        title = findViewById(ViewIds.title);
        title.setText(titleText);
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

        secondaryTitle = findViewById(ViewIds.secondaryTitle);
        secondaryTitle.setText(secondaryTitleText);
        // Unlike the complex layout, visibility here comes from the attribute alone, even when the
        // text is null.
        secondaryTitle.setVisibility(secondaryTitleVisible ? View.VISIBLE : View.GONE);

        navbarBackButton = findViewById(ViewIds.navbarBack);
        // The back button is a Button here, so it takes its text from the attribute.
        navbarBackButton.setText(navbarBackText);
        navbarBackButton.setVisibility(navbarBackVisible ? View.VISIBLE : View.INVISIBLE);

        navbarNextButton = findViewById(ViewIds.navbarNext);
        navbarNextButton.setText(navbarNextText);
        navbarNextButton.setVisibility(navbarNextVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Offsets the first two children by the status bar height and places the rest below the title layout.
     * A status bar height below 36px falls back to 108px, a bottom spacing below 96px falls back to 288px.
     * The original margins are recorded on the first pass; only the first few passes change anything.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Passes 0 to 3 adjust margins. setLayoutParams below requests a new layout each time, so
        // this cap ends the chain.
        if (layoutPassCount > 3) {
            return;
        }
        int children = getChildCount();
        int topMargin = Utils.getStatusBarHeight(getContext());
        int bottomSpacing = getResources().getDimensionPixelSize(ResIds.idFourth);
        // Example: a status bar height of 24 becomes 108, while 72 stays 72.
        topMargin = topMargin >= 36 ? topMargin : 108;
        // Example: a ResIds.idFourth size of 80 becomes 288, while 120 stays 120.
        bottomSpacing = bottomSpacing >= 96 ? bottomSpacing : 288;
        for (int i = 0; i < children; i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Only the first pass records, so later passes add the offsets to the original margins
            // rather than to already shifted ones.
            if (layoutPassCount == 0) {
                topMargins.put(i, params.topMargin);
                bottomMargins.put(i, params.bottomMargin);
            }
            if (i < 2) {
                // Example: recorded 0 with a status bar height of 72 gives 72. This unboxes the
                // recorded value, so the index must have been recorded on pass 0.
                params.topMargin = (int)topMargins.get(i) + topMargin;
            } else {
                // a configured top margin replaces the one computed from the title layout.
                int space = getResources().getDimensionPixelSize(ResIds.idThird);
                // Example: recorded 0, title layout height 200, status bar height 72 gives 0 + 200
                // + 72 = 272.
                if (space == 0) {
                    params.topMargin = (int)topMargins.get(i) + titleLayout.getMeasuredHeight() + topMargin; //the title needs space.
                } else {
                    params.topMargin = space;
                }
                if (!bottomMarginSkipped) {
                    // Example: recorded 16 plus a bottom spacing of 288 gives 304. The first two
                    // children keep their bottom margins.
                    params.bottomMargin = (int)bottomMargins.get(i) + bottomSpacing;
                }
            }
            if (largeScreenMargins && Utils.isLargeScreen(getContext())) {
                int horizontalMargin = getResources().getDimensionPixelSize(ResIds.idFirst);
                params.setMarginStart(horizontalMargin);
                params.setMarginEnd(horizontalMargin);
            }
            // Applying the params requests another layout, which the pass cap above bounds.
            child.setLayoutParams(params);

        }
        layoutPassCount ++;
    }

    @Override
    public void setLayoutDirection(int layoutDirection) {
        super.setLayoutDirection(layoutDirection);

        // Only contentView is forwarded to; the other children get the direction through the
        // standard View handling in the super call.
        if (contentView != null) {
            contentView.setLayoutDirection(layoutDirection);
        }
    }

    public void setNavigationBarListener(NavigationListener navigationListener) {

    }

    protected TranSuwEXLayout() {
        super(null);
    }

    /**
     * Inflated from a layout: what it shows comes from the suw* attributes there.
     */
    public TranSuwEXLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Visibility flags default to true when absent; texts stay null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TranSuwEXLayout);
        iconDrawable = a.getDrawable(R.styleable.TranSuwEXLayout_suwIcon);
        iconVisible = a.getBoolean(R.styleable.TranSuwEXLayout_suwIconVisible, true);
        titleText = a.getString(R.styleable.TranSuwEXLayout_suwTitle);
        titleVisible = a.getBoolean(R.styleable.TranSuwEXLayout_suwTitleVisible, true);
        secondaryTitleText = a.getString(R.styleable.TranSuwEXLayout_suwSecondaryTitle);
        secondaryTitleVisible = a.getBoolean(R.styleable.TranSuwEXLayout_suwSecondaryTitleVisible, true);
        navbarBackText = a.getString(R.styleable.TranSuwEXLayout_suwNavbarBackText);
        navbarBackVisible = a.getBoolean(R.styleable.TranSuwEXLayout_suwNavbarBackVisible, true);
        navbarNextText = a.getString(R.styleable.TranSuwEXLayout_suwNavbarNextText);
        navbarNextVisible = a.getBoolean(R.styleable.TranSuwEXLayout_suwNavbarNextVisible, true);
        // The TypedArray must not be read after it is recycled.
        a.recycle();
    }

}
