package setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * A setup-wizard step's place in the flow: the intent that moves the wizard on from a step, and
 * whether a step has nothing left to do.
 */
public abstract class ActivityFlowUtil {

    public static final String ACTION_NEXT = "com.android.wizard.NEXT";
    public static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    /**
     * Asks the wizard for the step after the one started with originalIntent, reporting
     * resultCode as that step's result. The extras the wizard started the step with (its script
     * and place in it) go along, so the wizard can find the step that follows.
     */
    public static Intent getNextIntent(Intent originalIntent, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        return intent;
    }

    /**
     * A step shown again once setup has completed has nothing left to ask.
     */
    public static boolean shouldFinish(Activity activity) {
        return Settings.Secure.getInt(activity.getContentResolver(), "user_setup_complete", 0) == 1;
    }
}
