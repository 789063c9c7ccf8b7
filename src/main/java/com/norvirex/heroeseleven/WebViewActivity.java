/*
 * Shows the web page whose address arrives in the "extra_url" intent extra inside a WebView, with
 * JavaScript and DOM storage turned on. The network is checked before a load: when it is down, a
 * no-internet panel with a retry button replaces the WebView, and loadUrl swaps them back. The
 * inner client sends link taps through the same check, shows a progress bar while a page loads and
 * copies each page's title into the action bar in a custom font. Back first walks the WebView's
 * history and only then destroys the WebView and closes the screen.
 */
package com.norvirex.heroeseleven;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.android.style.TypefaceSpan;
import com.norvirex.heroeseleven.util.Utils;
import com.orhanobut.logger.Logger;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    private WebView webView;
    private Button btnTryAgain;
    private LinearLayout layNoInternet;
    private ProgressBar progressBar;
    private boolean doubleBackToExitPressedOnce = false;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        initControls();
        //Controlling the title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        displayNotificationMessageIfAvailable(getIntent());

        // Starts as the app name; onPageFinished later replaces it with each loaded page's title.
        setTitle(getString(R.string.app_name));
    }

    private void displayNotificationMessageIfAvailable(Intent intent) {
        Logger.d(TAG, "1. Inside display notification alert");
        if (null == intent) {
            Logger.d(TAG, "2. Can't display notification alert, as intent is null");
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow closes the screen through the same helper used when back has
        // no history left, and the event is still passed on to super.
        if (id == android.R.id.home) {
            Utils.finishActivityBottom(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every title change passes through here, including the one from each finished page; a
        // null title is ignored, so the previous title stays showing.
        if (title != null) {
            if (getSupportActionBar() != null) {
                SpannableString mActionBarTitle = new SpannableString(title);
                // The span runs from 0 to the full length, for example 0 to 11 for an 11-character
                // title, so the whole title uses the font named by the font_roboto_slab_regular
                // string.
                mActionBarTitle.setSpan(new TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, mActionBarTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                getSupportActionBar().setTitle(mActionBarTitle);

                Utils.findTextViewTitle(mActionBarTitle.toString(), getSupportActionBar(), this);
            } else {
                // Without an action bar the plain title is set, without the font span.
                super.setTitle(title);
            }
        }
    }

    private void initControls() {
        webView = findViewById(R.id.webView);
        btnTryAgain = findViewById(R.id.btnTryAgain);
        layNoInternet = findViewById(R.id.layNoInternet);
        progressBar = findViewById(R.id.pbForgot);
        btnTryAgain.setOnClickListener(this);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Installing this client sends link taps through shouldOverrideUrlLoading and drives the
        // progress bar and title updates.
        webView.setWebViewClient(new myWebClient());

        // Kept in a field so the retry button can still load it when the first attempt never
        // reached the WebView.
        url = getIntent().getExtras().getString("extra_url");

        if (Utils.isNetworkAvailable(this)) {
            loadUrl(webView, url);
        } else {
            Utils.showToast(this, getString(R.string.alert_no_internet_found), Toast.LENGTH_LONG, true);
            // Offline at start nothing is loaded, so webView.getUrl() stays null until a retry
            // succeeds.
            layNoInternet.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void loadUrl(WebView webView, String url) {
        // Each load through here hides the panel again, which is how a successful retry restores
        // the page view.
        layNoInternet.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTryAgain:
                if (Utils.isNetworkAvailable(this)) {
                    // Nothing was loaded yet when the first attempt had no connection
                    String currentUrl = webView.getUrl();
                    // Falls back to the intent address when the WebView has no current URL, e.g.
                    // after an offline start.
                    loadUrl(webView, currentUrl != null ? currentUrl : url);
                } else {
                    Utils.showToast(this, getString(R.string.alert_no_internet_found), Toast.LENGTH_LONG, true);
                    layNoInternet.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while history exists; otherwise super handles the key, which leads on
        // to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // The WebView is destroyed just before the activity finishes, so nothing may use it
            // after this point.
            webView.destroy();
            Utils.finishActivityBottom(this);
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the app has taken over the navigation, so WebView does not also
            // load the address itself; when online, the address loads in the same view through
            // loadUrl.
            if (Utils.isNetworkAvailable(WebViewActivity.this)) {
                loadUrl(view, url);
            } else {
                Utils.showToast(WebViewActivity.this, getString(R.string.alert_no_internet_found), Toast.LENGTH_LONG, true);
                layNoInternet.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
            return true;
        }

        /**
         * On platforms that dispatch this request-based overload, it runs instead of the String
         * one above, so the link loads directly with no network check and no panel swap.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * The pending load waits on the handler until a button is picked, and each button calls
         * cancel, so the page with the certificate error is not shown. The dialog is skipped when
         * the activity is finishing, so it is never attached to a closing window.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar shown by onPageStarted and moves the page's title into the action bar.
            progressBar.setVisibility(View.GONE);
            setTitle(view.getTitle());

            super.onPageFinished(view, url);
        }
    }
}
