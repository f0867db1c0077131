/*
 * A WebView that overlays its own thin horizontal ProgressBar. The constructor adds the bar as a
 * child and installs a chrome client. onProgressChanged shows and fills the bar while a page loads
 * and hides it at 100, and onScrollChanged moves the bar by the scroll offset so it stays at the
 * top of the visible area.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;

import com.transsion.magazineservice.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // The height of 4 is in raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 4);
        progressBar.setLayoutParams(layoutParams);

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_web_status);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // Progress updates come only through this client, so installing another chrome client
        // later stops the bar from updating.
        setWebChromeClient(new ProgressChromeClient());
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast works because WebView is an AbsoluteLayout, and addView converts the
        // LinearLayout params it was given into AbsoluteLayout params.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class ProgressChromeClient extends WebChromeClient {


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows a hidden bar again before setting
            // its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
