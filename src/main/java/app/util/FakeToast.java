/*
 * Shows a short text in a PopupWindow near the bottom of the window and dismisses it after
 * duration milliseconds via a main-looper Handler. makeText builds the popup; show either opens it
 * or, if already visible, restarts the timer.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.transsion.magazineservice.R;

public class FakeToast {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PopupWindow popupWindow;
    private final int duration;
    private final View contentView;
    private final Runnable dismissRunnable;

    private FakeToast(Context context, CharSequence text, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fake_toast, null, false);
        TextView textView = view.findViewById(R.id.tv_toast);

        // contentView is never displayed; it only serves as the anchor view passed to
        // showAtLocation.
        contentView = inflater.inflate(R.layout.activity_about_us,null,false);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION);

        // One shared runnable lets cancel and show remove exactly the pending dismissal before
        // rescheduling or closing.
        dismissRunnable = () -> popupWindow.dismiss();
        this.duration = duration;
        textView.setText(text);
    }

    public static FakeToast makeText(Context context, CharSequence text, int duration) {
        return new FakeToast(context, text, duration);
    }

    public void cancel() {
        if (popupWindow.isShowing()) {
            handler.removeCallbacks(dismissRunnable);
            popupWindow.dismiss();
        }
    }

    public void show() {
        try {
            if (popupWindow.isShowing()) {
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, duration);
            } else {
                // The popup was created focusable; clearing focus before showing keeps touches and
                // keys going to the underlying window.
                popupWindow.setFocusable(false);
                // Anchored to the bottom edge and lifted 300 pixels up; duration is handed to
                // postDelayed and so counts in milliseconds.
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 300);
                handler.postDelayed(dismissRunnable, duration);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
