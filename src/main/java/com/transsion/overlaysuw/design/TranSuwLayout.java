/*
 * Builds a setup-wizard frame without an icon. Its title layout, title, secondary title and
 * text-bearing back/next buttons are found by id once inflation finishes. The constructor reads
 * each view's text and visibility from the styled attributes into fields, and onFinishInflate
 * applies them. Measuring and layout are plain FrameLayout behaviour. The getters return null
 * until onFinishInflate has run.
 */
package com.transsion.overlaysuw.design;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.ViewIds;

import com.transsion.magazineservice.R;

public class TranSuwLayout extends FrameLayout implements View.OnClickListener {

    public interface NavigationListener {
    }

    private boolean navbarBackVisible;
    private boolean navbarNextVisible;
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
        // Only looked up and returned by getSuwTitleLayout; nothing here changes it.
        titleLayout = findViewById(ViewIds.titleLayout);

        title = findViewById(ViewIds.title);
        title.setText(titleText);
        // GONE removes the titles from the layout, while the buttons below use INVISIBLE and keep
        // their space.
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

        secondaryTitle = findViewById(ViewIds.secondaryTitle);
        secondaryTitle.setText(secondaryTitleText);
        // Visibility comes from the attribute alone, so a visible secondary title with no text
        // shows empty.
        secondaryTitle.setVisibility(secondaryTitleVisible ? View.VISIBLE : View.GONE);

        navbarBackButton = findViewById(ViewIds.navbarBack);
        navbarBackButton.setText(navbarBackText);
        navbarBackButton.setVisibility(navbarBackVisible ? View.VISIBLE : View.INVISIBLE);

        navbarNextButton = findViewById(ViewIds.navbarNext);
        navbarNextButton.setText(navbarNextText);
        navbarNextButton.setVisibility(navbarNextVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as FrameLayout does; there is no extra sizing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setNavigationBarListener(NavigationListener navigationListener) {

    }

    protected TranSuwLayout() {
        super(null);
    }

    /**
     * Inflated from a layout: what it shows comes from the suw* attributes there.
     */
    public TranSuwLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each visibility flag defaults to true when its attribute is absent; absent strings stay
        // null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TranSuwLayout);
        titleText = a.getString(R.styleable.TranSuwLayout_suwTitle);
        titleVisible = a.getBoolean(R.styleable.TranSuwLayout_suwTitleVisible, true);
        secondaryTitleText = a.getString(R.styleable.TranSuwLayout_suwSecondaryTitle);
        secondaryTitleVisible = a.getBoolean(R.styleable.TranSuwLayout_suwSecondaryTitleVisible, true);
        navbarBackText = a.getString(R.styleable.TranSuwLayout_suwNavbarBackText);
        navbarBackVisible = a.getBoolean(R.styleable.TranSuwLayout_suwNavbarBackVisible, true);
        navbarNextText = a.getString(R.styleable.TranSuwLayout_suwNavbarNextText);
        navbarNextVisible = a.getBoolean(R.styleable.TranSuwLayout_suwNavbarNextVisible, true);
        // The TypedArray must not be used after recycle.
        a.recycle();
    }

}
