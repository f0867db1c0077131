package welcome;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import callback.WelcomeCallback;

import com.transsion.magazineservice.R;
import com.transsion.magazineservice.settings.utils.PrivacyDialogUtil;

/**
 * The welcome page over the wallpaper screen until the privacy terms are accepted: the terms,
 * with a link to the policy, and the agree button.
 */
public class WelcomeFragment extends Fragment {

    private WelcomeCallback callback;

    public void setCallback(WelcomeCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        TextView tip = view.findViewById(R.id.tv_privacy_tip);
        tip.setText(PrivacyDialogUtil.getPrivacyMessage(requireContext()));
        // The policy link is a ClickableSpan, which needs LinkMovementMethod to get taps.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.tv_agree).setOnClickListener(v -> {
            if (callback != null) {
                callback.onAccepted();
            }
        });
        return view;
    }
}
