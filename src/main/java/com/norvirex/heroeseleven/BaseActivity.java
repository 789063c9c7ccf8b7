package com.norvirex.heroeseleven;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.heroeseleven.util.Utils;
import com.orhanobut.logger.Logger;

/**
 * Base of the app's screens: the "no internet" view and the outside browser.
 */
public class BaseActivity extends AppCompatActivity {

    public void loadNoInternetConnectionView(int noInternetViewId, int mainViewId) {
        loadNoInternetConnectionView(noInternetViewId, mainViewId, null);
    }

    /**
     * Shows the no-internet view (and the layoutNoInternet block) in place of the main view. With
     * a retry listener, its "try again" button (or the view itself) brings the main view back once
     * the connection is there and then calls the listener.
     */
    public void loadNoInternetConnectionView(int noInternetViewId, int mainViewId, final View.OnClickListener retry) {
        final View noInternet = findViewById(noInternetViewId);
        final View noInternetBlock = findViewById(R.id.layoutNoInternet);
        final View main = findViewById(mainViewId);
        setVisible(noInternet, true);
        setVisible(noInternetBlock, true);
        // When both ids name the same view, it stays visible.
        if (main != null && main != noInternet) {
            main.setVisibility(View.GONE);
        }
        if (retry == null) {
            return;
        }
        // The block is searched first for the try-again button.
        View holder = noInternetBlock != null ? noInternetBlock : noInternet;
        if (holder == null) {
            return;
        }
        View button = holder.findViewById(R.id.btnTryAgain);
        (button != null ? button : holder).setOnClickListener(v -> {
            // Without a connection, a tap leaves the no-internet view up and skips the listener.
            if (!Utils.isNetworkAvailable(this)) {
                return;
            }
            setVisible(noInternetBlock, false);
            // Skipped when both ids name the same view, which has to end up visible.
            if (noInternet != main) {
                setVisible(noInternet, false);
            }
            setVisible(main, true);
            retry.onClick(v);
        });
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void openDefaultAppBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to open the URL, it is only logged.
            Logger.e("No browser for %s", url);
        }
    }
}
