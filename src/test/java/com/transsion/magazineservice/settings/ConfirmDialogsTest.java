/*
 * Builds two kinds of dialog through the shared DialogBuilder interface, each on a bare Activity:
 * CompatibleDialogUtil's builder and FullScreenLinkBuilder. pressBoth gives both the same title,
 * message and two recording listeners, then shows the dialog. It then clicks the positive and then
 * the negative button by their brand ids and returns what the listeners recorded.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.transsion.brandstyle.BrandIds;
import com.transsion.magazineservice.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.CompatibleDialogUtil;
import app.dialog2.DialogBuilder;
import app.dialog2.FullScreenLinkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dialogs the settings screens ask with (turning a feature off, agreeing to the privacy
 * terms): each shows on its layout, and its buttons reach the screen's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialogsTest {

    @Test
    public void confirmDialogButtonsReachListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The positive listener receives which 0 and the negative which 1, in click order.
        assertEquals(List.of("ok 0", "cancel 1"), pressBoth(CompatibleDialogUtil.createBuilder(activity)));
    }

    @Test
    public void privacyDialogButtonsReachListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of("ok 0", "cancel 1"), pressBoth(new FullScreenLinkDialog.FullScreenLinkBuilder(activity)));
    }

    private static List<String> pressBoth(DialogBuilder builder) {
        // Each listener records its label and the which value it was called with.
        List<String> answers = new ArrayList<>();
        Dialog dialog = builder.setTitle(R.string.mgz_dialog_sure_title)
                .setMessage(R.string.mgz_dialog_close_lockscreen_desc)
                .setPositiveButton(android.R.string.ok, (d, which) -> answers.add("ok " + which))
                .setNegativeButton(android.R.string.cancel, (d, which) -> answers.add("cancel " + which))
                .create();
        dialog.show();
        // Idles so that showing finishes before isShowing and findViewById are used.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Positive first, then negative, which fixes the order of the returned list.
        dialog.findViewById(BrandIds.positiveButton).performClick();
        dialog.findViewById(BrandIds.negativeButton).performClick();
        return answers;
    }
}
