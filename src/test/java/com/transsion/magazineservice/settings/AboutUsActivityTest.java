/*
 * Robolectric tests of AboutUsActivity on a plain Application, with AppUtils set up before each
 * test. One test clicks the email row and then the privacy row, reading each started intent in
 * turn. The other checks that the app name's bottom margin is the dimension chosen by its line
 * count.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.PrivacyPolicyActivity;

import app.utils2.AppUtils;
import lockscreen.api.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The about screen: the email row opens a mail app on the feedback address, the privacy row opens
 * the privacy page on the privacy agreement URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutUsActivityTest {

    @Before
    public void setUp() {
        // Runs before each test builds the activity, so AppUtils is set up by the time the
        // activity is created.
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emailAndPrivacyRowsStartTheirPages() {
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        AboutUsActivity activity = controller.get();

        activity.findViewById(R.id.cl_email).performClick();
        // getNextStartedActivity hands out started intents in order, so the mail intent is read
        // before the privacy row is clicked.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        activity.findViewById(R.id.ll_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(ApiUrls.getPrivacyAgreementUrl(), privacy.getStringExtra("webUrl"));
        // Takes the activity through pause, stop and destroy so its teardown runs as well.
        controller.pause().stop().destroy();
    }

    @Test
    public void theAppNameTakesTheBottomMarginOfItsLineCount() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Runs the tasks posted to the main looper before the line count and the margin are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView name = activity.findViewById(R.id.tv_app_name);
        // The expected value uses the same rule: two or more lines select
        // about_more_margin_bottom, one line selects about_single_margin_bottom, and the value is
        // cast to whole pixels.
        int expected = (int) activity.getResources().getDimension(name.getLineCount() >= 2
                ? R.dimen.about_more_margin_bottom : R.dimen.about_single_margin_bottom);
        assertEquals(expected, ((ViewGroup.MarginLayoutParams) name.getLayoutParams()).bottomMargin);
    }
}
