/*
 * Builds and shows a bottom-anchored branded dialog with an optional title, message and up to two
 * buttons. Callers, usually through the nested builder, store text and listeners in fields first.
 * The first show runs onCreate, which inflates the layout, looks up the views, copies the stored
 * text into them and attaches click handlers. Each later show lifts the window by a
 * device-dependent bottom offset and copies the text in again, so text changed between shows
 * appears. Listeners are attached only once, in onCreate, so they must be set before the first
 * show.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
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

public class CommonDialog extends Dialog {

    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * The brand dialog style goes to the superclass, and brand colors are applied to the context
     * before any view is inflated.
     */
    public CommonDialog(Context context) {
        super(context, BrandStyles.commonDialog);
        applyTheme(context);
    }

    /**
     * Called only from onCreate after bindViews, so a listener set after the first show is never
     * attached. A button whose listener is null gets no click handler here. Neither handler
     * dismisses the dialog, so the listener must do that itself.
     */
    private void bindListeners() {
        if (positiveListener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The positive button reports which as 0 to its listener.
                    positiveListener.onClick(CommonDialog.this, 0);
                }
            });
        }

        if (negativeListener != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The negative button reports which as 1, so a shared listener can tell the
                    // two buttons apart.
                    negativeListener.onClick(CommonDialog.this, 1);
                }
            });
        }
    }

    /**
     * Must run after setContentView. updateViews and bindListeners rely on the view fields set
     * here being non-null.
     */
    private void bindViews() {
        LinearLayout container = findViewById(BrandIds.dialogContainer);
        negativeButton = findViewById(BrandIds.negativeButton);
        positiveButton = findViewById(BrandIds.positiveButton);
        titleView = findViewById(BrandIds.title);
        messageView = findViewById(BrandIds.message);

        // Read once and cast to whole pixels, so a radius of 12.7 px becomes 12.
        final int radius = (int) getContext().getResources().getDimension(BrandDimens.dialogCornerRadius);

        // The outline is computed from the container's current size each time it is requested, so
        // the rounded corners follow the container through every relayout.
        container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, children would still draw over the rounded corners; the outline alone
        // only shapes the shadow.
        container.setClipToOutline(true);
    }

    /**
     * Runs in onCreate and again after every show. The title and each button are set to GONE when
     * their text is null or empty, so a dialog given only positiveText shows one button. The
     * message view is only written to and never hidden, so a null or empty message leaves its
     * existing text and visibility as they were.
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
     * When the widget library reports IS_DY_VERSION, colors are adapted from the theme picked
     * among the three brand app themes; otherwise the default brand color is applied.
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
     * Set message content
     * @param message text message
     */
    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set the negative button listener
     * @param listener the listener to set
     */
    public CommonDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Set the negative button text
     * @param negativeText text label for this button
     */
    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /**
     * Set the positive button listener
     * @param listener the listener to set
     */
    public CommonDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * Set the positive button text
     * @param positiveText text label for this button
     */
    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /**
     * Set the text label for the dialog title
     * @param title text title
     */
    public CommonDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Runs on the first show. The order matters because bindViews fills the view fields that
     * updateViews and bindListeners then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BrandLayouts.layoutDefault);
        getWindow().setGravity(Gravity.BOTTOM);
        bindViews();
        updateViews();
        bindListeners();
    }

    @Override
    public void show() {
        // Bottom offset in pixels, read from the tablet or the phone dimension depending on
        // DeviceUtils.isTablet.
        float marginSrc;
        Resources res = getContext().getResources();
        if (DeviceUtils.isTablet(getContext())) {
            marginSrc = res.getDimension(BrandDimens.dialogBottomOffsetTablet);
        } else {
            marginSrc = res.getDimension(BrandDimens.dialogBottomOffsetPhone);
        }
        final float BOTTOM_MARGIN = marginSrc;
        Window window = getWindow();
        if (window != null) {
            // With bottom gravity, params.y is measured up from the bottom edge. An offset of 24.9
            // px therefore lifts the window by 24 px after the int cast.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.y = (int) BOTTOM_MARGIN;
            window.setAttributes(params);
        }
        // super.show creates the dialog on first use, so the updateViews call after it finds bound
        // views. On later shows it pushes any text set since the previous show.
        super.show();
        updateViews();
    }

    /**
     * Collects settings as CharSequence and Boolean values and copies only the ones actually given
     * into a single dialog, which is created up front in the constructor. A Boolean left null
     * means its setter was never called, so the dialog keeps its own default cancel behavior.
     */
    public static class CommonDialogBuilder implements DialogBuilder {
        private CommonDialog dialog;
        private Context context;

        private CharSequence title;
        private Boolean cancelable;
        private Boolean canceledOnTouchOutside;
        private CharSequence message;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;

        public CommonDialogBuilder(Context context) {
            this(context, 0);
        }

        /**
         * The dialog is built here, so every create and show on this builder returns the same
         * instance.
         */
        public CommonDialogBuilder(Context context, int theme) {
            dialog = new CommonDialog(context);
            this.context = context;
        }

        @Override
        public CommonDialog create() {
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
        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @Override
        public CommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;

        }

        @Override
        public CommonDialogBuilder setMessage(int messageId) {
            // getText keeps the resource's styling, but create later flattens it to a String.
            this.message = context.getText(messageId);
            return this;
        }

        @Override
        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public CommonDialogBuilder setNegativeButton(int textId,
                                                     OnClickListener listener) {
            this.negativeText = context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        @Override
        public CommonDialogBuilder setPositiveButton(int textId,
                                                     OnClickListener listener) {
            this.positiveText = context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        @Override
        public CommonDialogBuilder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        @Override
        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
