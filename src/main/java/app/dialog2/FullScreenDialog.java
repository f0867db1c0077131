/*
 * Shows the same title, message and two-button content as the common dialog, but in a transparent
 * window stretched to full screen height that draws beneath the status bar, navigation bar and
 * display cutout. Setters or the nested builder fill the fields. The first show runs onCreate,
 * which inflates the layout, sets the content's bottom margin, copies text into the views and
 * attaches handlers. Before every show the window is made transparent and undimmed and the
 * full-screen flags are reapplied; after it the text is copied again. Tapping the dismiss area
 * closes the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import device.DeviceUtils;
import com.transsion.brandstyle.BrandDimens;
import com.transsion.brandstyle.BrandIds;
import com.transsion.brandstyle.BrandLayouts;
import com.transsion.brandstyle.BrandStyles;
import com.transsion.widgetslib.util.Utils;

public class FullScreenDialog extends Dialog {

    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;
    private LinearLayout dismissView;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Uses the full-screen brand style and applies brand colors to the context before any view is
     * inflated.
     */
    public FullScreenDialog(Context context) {
        super(context, BrandStyles.fullScreenDialog);
        applyTheme(context);
    }

    /**
     * Called from show before super.show, so the window already covers the full height when it
     * first appears.
     */
    private void applyWindowFlags(Window window) {
        final View decor = window.getDecorView();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations instead of
        // being fitted inside them.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Short-edges mode lets content reach into a cutout on the short screen edges; without it,
        // the cutout band would stay empty.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // These flags lay out content as if the status and navigation bars were hidden while the
        // bars stay visible, so content extends underneath them.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(flags);
        // This flag is required for the bar colors set below to take effect. A color of 0 is fully
        // transparent ARGB, so the dialog's own content shows through both bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(0);
        window.setStatusBarColor(0);
    }

    /**
     * Called only from onCreate after bindViews, so listeners set after the first show are not
     * attached. The button handlers pass which as 0 for positive and 1 for negative, and they
     * never dismiss the dialog themselves.
     */
    private void bindListeners() {
        if (positiveListener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positiveListener.onClick(FullScreenDialog.this, 0);
                }
            });
        }

        if (negativeListener != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    negativeListener.onClick(FullScreenDialog.this, 1);
                }
            });
        }

        // The dismiss area is optional in the layout. When present, a tap calls dismiss directly,
        // regardless of setCancelable or setCanceledOnTouchOutside, and no cancel listener fires.
        if (dismissView != null) {
            dismissView.setOnClickListener(this::dismissDialog);
        }
    }

    /**
     * Must run after setContentView. findViewById returns null for an id the layout lacks, and
     * only the dismiss area is null-checked by the later steps.
     */
    private void bindViews() {
        dismissView = findViewById(BrandIds.dismissArea);
        negativeButton = findViewById(BrandIds.negativeButton);
        positiveButton = findViewById(BrandIds.positiveButton);
        titleView = findViewById(BrandIds.title);
        messageView = findViewById(BrandIds.message);

        LinearLayout contentLayout = findViewById(BrandIds.contentLayout);
        Resources res = getContext().getResources();
        // The cast assumes the content layout's parent is a LinearLayout; any other parent would
        // throw ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // Above API 34 (UPSIDE_DOWN_CAKE), that is on API 35 and newer, the margin is chosen per
        // tablet or phone; API 34 and older share one dimension. For example, a phone on API 35
        // gets contentBottomMarginPhone, cast down to whole pixels.
        layoutParams.bottomMargin = (int) (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                ? DeviceUtils.isTablet(getContext()) ? res.getDimension(BrandDimens.contentBottomMarginTablet)
                        : res.getDimension(BrandDimens.contentBottomMarginPhone)
                : res.getDimension(BrandDimens.contentBottomMargin));
        // Setting the params again requests a relayout with the new margin; changing the field
        // alone would not request one.
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Runs in onCreate and after every show. A null or empty title or button text sets that view
     * to GONE. An empty message leaves the message view untouched.
     */
    private void updateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * IS_DY_VERSION selects dynamic colors from the three brand themes; otherwise the default
     * brand color is applied.
     */
    private void applyTheme(Context context) {
        if (Utils.IS_DY_VERSION) {
            Utils.adaptDyColor(context, true, Utils.getAppTheme(BrandStyles.primaryAppTheme,
                    BrandStyles.secondaryAppTheme, BrandStyles.tertiaryAppTheme));
        } else {
            Utils.userDefaultBrandColor(context);
        }
    }

    /**
     * Target of the dismiss area's method reference; the clicked view is ignored.
     */
    private void dismissDialog(View v) {
        dismiss();
    }

    /**
     * Set message content
     * @param message text message
     */
    public FullScreenDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set the negative button listener
     * @param listener the listener to set
     */
    public FullScreenDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Set the negative button text
     * @param negativeText text label for this button
     */
    public FullScreenDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /**
     * Set the positive button listener
     * @param listener the listener to set
     */
    public FullScreenDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * Set the positive button text
     * @param positiveText text label for this button
     */
    public FullScreenDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /**
     * Set the text label for the dialog title
     * @param title text title
     */
    public FullScreenDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Runs on the first show and anchors the window to the bottom. bindViews must come first
     * because updateViews and bindListeners use the fields it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BrandLayouts.layoutAlternate);
        getWindow().setGravity(Gravity.BOTTOM);
        bindViews();
        updateViews();
        bindListeners();
    }

    /**
     * Window settings are applied before super.show so the first frame is already transparent and
     * full screen: no background, no dim behind the dialog, no decor padding, and the system bar
     * flags set.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.0f);
            // Clearing the decor padding lets the content reach the window edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            applyWindowFlags(window);
        }
        // On the first call this runs onCreate, so the following updateViews finds bound views. On
        // later calls it refreshes any text set since the previous show.
        super.show();
        updateViews();
    }

    /**
     * Collects optional settings and copies only the given ones into one dialog, which is created
     * in the constructor. A Boolean left null keeps the dialog's default cancel behavior.
     */
    public static class FullScreenBuilder implements DialogBuilder {
        private FullScreenDialog dialog;
        private Context context;

        private CharSequence title;
        private Boolean cancelable;
        private Boolean canceledOnTouchOutside;
        private CharSequence message;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;

        public FullScreenBuilder(Context context) {
            this(context, 0);
        }

        public FullScreenBuilder(Context context, int theme) {
            dialog = new FullScreenDialog(context);
            this.context = context;
        }

        @Override
        public FullScreenDialog create() {
            if (!TextUtils.isEmpty(title)) {
                dialog.setDialogTitle(title.toString());
            }
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message.toString());
            }
            if (!TextUtils.isEmpty(positiveText)) {
                dialog.setPositiveText(positiveText.toString());
            }
            if (positiveListener != null) {
                dialog.setPositiveListener(positiveListener);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                dialog.setNegativeText(negativeText.toString());
            }
            if (negativeListener != null) {
                dialog.setNegativeListener(negativeListener);
            }
            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            return dialog;
        }

        @Override
        public FullScreenBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @Override
        public FullScreenBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;

        }

        @Override
        public FullScreenBuilder setMessage(int messageId) {
            // getText returns styled text, but create flattens it to a plain String.
            this.message = context.getText(messageId);
            return this;
        }

        @Override
        public FullScreenBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public FullScreenBuilder setNegativeButton(int textId,
                                                   OnClickListener listener) {
            this.negativeText = context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        @Override
        public FullScreenBuilder setPositiveButton(int textId,
                                                   OnClickListener listener) {
            this.positiveText = context.getText(textId);
            this.positiveListener = listener;
            return this;
        }


        @Override
        public FullScreenBuilder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        @Override
        public FullScreenDialog show() {
            FullScreenDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
