/*
 * Runs the launch screen: it checks Google Play services, waits 400 ms, counts the launch, fetches
 * the app configuration, asks the server about the app version, syncs country metadata into the
 * local database and then routes the user. Each step starts the next from its callback:
 * getAppConfigData leads to checkForUpdate, then checkDb, then loadDefaultPage, then
 * checkOrRedirectForDeepLink or another screen. The version answer can stop this chain with a
 * maintenance, forced-update or optional-update dialog, and the update button downloads an APK
 * with the inner DownloadFile task and opens the system installer. The fields dialogType,
 * isUpdateAvailable and appLinkData carry state between these callbacks, and the retry button
 * restarts the chain from the config fetch.
 */
package com.norvirex.heroeseleven;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvirex.android.view.Button;
import com.norvirex.android.view.TextView;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.JoinContestViaCodeActivityKt;
import com.norvirex.heroeseleven.api.ApiCallManager;
import com.norvirex.heroeseleven.api.CallbackAdapter;
import com.norvirex.heroeseleven.api.response.BaseResponse;
import com.norvirex.heroeseleven.api.response.ErrorResponse;
import com.norvirex.heroeseleven.database.NorviRexContract;
import com.norvirex.heroeseleven.login.CompleteProfileActivity;
import com.norvirex.heroeseleven.login.SignUpActivity;
import com.norvirex.heroeseleven.model.AppConfig;
import com.norvirex.heroeseleven.model.Country;
import com.norvirex.heroeseleven.model.User;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.CommonUtilsKt;
import com.norvirex.heroeseleven.util.PreferenceUtil;
import com.norvirex.heroeseleven.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity to load initial configurations and syncing meta data
 */
public class SplashActivity extends AccountAuthenticatorActivity {

    /**
     * Data URI of the launching intent, read by checkOrRedirectForDeepLink; onActivityResult sets
     * it to null so the second pass goes to MainActivity.
     */
    Uri appLinkData;
    private ProgressBar progressBar;

    /**
     * Serves as the request code for both the Play services error dialog and the deep-link
     * screens; onActivityResult acts only when this code comes back with RESULT_OK.
     */
    private static final int RQ_DEEP_LINK_DETAIL = 1;
    /**
     * Permission request code for storage before the update download; handled in
     * onRequestPermissionsResult.
     */
    private static final int RQ_APP_UPDATE = 2;
    private TextView txt_version;
    private Button btnTry;
    /**
     * Stays -1 until the version check picks a dialog: 1 maintenance, 2 forced update, 3 optional
     * update. The cancel listener in forceUpdateDialog reads this field, and the click listener
     * reads the parameter with the same name.
     */
    private int dialogType = -1;
    /**
     * Set to true only on the optional-update branch, even when the popup is suppressed, and
     * passed on to MainActivity as an extra.
     */
    private boolean isUpdateAvailable = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Captured before the Play services check so it is in place when routing finishes.
        appLinkData = getIntent().getData();

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this, AppConstants.APP_PREF);
        try {

            // When the stored version string differs from "1.4", ignoring case, the cached news
            // feed preference is emptied.
            String oldVersion = preferenceUtil.getString("key_app_version");
            if (!oldVersion.equalsIgnoreCase("1.4")) {
                //need to clear data
                Logger.d("DATA cleared");
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putString("pref_news_feed_data", "");

            }

            // Looks up the Play services package only to log its version code; if it is not
            // installed, the NameNotFoundException branch below still calls goAhead.
            PackageInfo pinfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
            Logger.d("VERSION" + pinfo.versionCode);

            // goAhead runs only when Play services are available; otherwise
            // checkGooglePlayServices has shown a dialog that finishes the activity when
            // dismissed.
            if (checkGooglePlayServices())
                goAhead();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            goAhead();
        } catch (Exception ex) {
            ex.printStackTrace();
            goAhead();
        }
        // Runs after the try block on every branch and logs the first app signature hash returned
        // by SmsVerification.
        SmsVerification smsVerification = new SmsVerification(this);
        ArrayList<String> signatures = smsVerification.getAppSignatures();
        Logger.d("Hash ---- " + signatures.get(0));
    }

    private void goAhead() {
        // The Handler is created on the main thread in onCreate, so initCompo runs there 400 ms
        // later, after the splash layout has been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initCompo();
            }
        }, 400);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other result shows Google's resolution
     * dialog, and dismissing that dialog closes this screen.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {

            Logger.e("SPLASH", GoogleApiAvailability.getInstance().getErrorString(result));

            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result, RQ_DEEP_LINK_DETAIL);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            dialog.show();
            return false;
        } else {
            Logger.i("SPLASH", GoogleApiAvailability.getInstance().getErrorString(result));
            return true;

        }
    }

    /**
     * Formats the same instant twice and logs both, once with the formatter's default zone and
     * once with TimeZone.getDefault() set explicitly, so the two strings match.
     */
    public void timeTest() {
        Date d = new Date();

        String strCurrent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);

        Logger.d("strCurrent " + strCurrent);

        String formattedDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        formattedDate = dateFormat.format(d);

        Logger.d("strNew " + formattedDate);
    }

    private void initCompo() {
        // Both flags are reset to false on every launch before anything else reads them.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("isScheduleMatch", false);
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean(AppConstants.KEY_RATING_ENABLE, false);

        // Launch counter, incremented before it is stored; for example, a stored 4 is saved as 5.
        int appLaunchCount = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getInteger("key_app_launch");
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putInteger("key_app_launch", ++appLaunchCount);

        txt_version = findViewById(R.id.splash_txt_version);
        btnTry = findViewById(R.id.btn_try);
        progressBar = findViewById(R.id.progressBarSync);
        // Must come after txt_version is looked up, because getVersionInfo writes to it.
        getVersionInfo();

        // initCompo already runs on the main thread, so this runs getAppConfigData right away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAppConfigData();
            }
        });

        // The retry button is made visible by showButton; tapping it with a network hides it and
        // restarts the whole chain from the config fetch, while without one it shows the
        // no-internet toast and leaves the button visible.
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(SplashActivity.this)) {
                    btnTry.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    getAppConfigData();
                } else {
                    progressBar.setVisibility(View.GONE);
                    showButton(getResources().getString(R.string.alert_no_internet_found));
                }
            }
        });

    }

    /**
     * A config error is only logged; both the error and success paths go on to checkForUpdate, and
     * a JSONException during parsing leaves the stored config unchanged.
     */
    private void getAppConfigData() {
        ApiCallManager.enqueue("getAppDefaultConfigData",
                NorviRex.apiClient.getAppDefaultConfigData(Utils.udid(SplashActivity.this), NorviRex.getApp().getAccessToken()),
                new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse errorResponse, BaseResponse baseResponse) {
                if (errorResponse != null) {
                    Logger.d("getAppDefaultConfigData err " + errorResponse);
                    checkForUpdate();
                    return;
                }

                try {
                    Logger.d("getAppDefaultConfigData " + baseResponse);
                    JSONObject jsonObject = baseResponse.getJsonObject();
                    AppConfig appConfig = new Gson().fromJson(jsonObject.toString(), AppConfig.class);
                    NorviRex.getApp().storeAppConfig(appConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkForUpdate();
            }
        });


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs the new intent's extras; appLinkData keeps the value from onCreate.
        super.onNewIntent(intent);
        Logger.d("NEW INNTET SPLASH " + intent.getExtras());
    }


    /**
     * Writes "Version " plus the package versionName into the label; on any exception the label
     * keeps its layout text.
     */
    private void getVersionInfo() {
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

            txt_version.setText("Version " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When storage permission is already granted, copies the database file to external storage
     * through Utils and shows an alert with the result; otherwise it asks for the permission with
     * request code 102.
     */
    private void backupDatabase() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            boolean isBackup = Utils.backupDatabaseToSdcard(this, getPackageName(), "cricacademy.db");
            Utils.showAlert(this, "Database Backup", (isBackup ? "Database backup successful" : "Database not backed up"),
                    "OK", "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    }, true);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Checks the permission again instead of reading grantResults; when it is granted the
        // update download starts, otherwise an error bar is shown.
        if (requestCode == RQ_APP_UPDATE) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                String path = "https://app-resources.example/app-beta.apk";
                new DownloadFile().execute(path);
            } else {
                CommonUtilsKt.showBottomErrorBar(this, getString(R.string.permission_not_granted));
            }
        }
    }


    /**
     * On the first launch the first-launch flag is cleared before createDb runs. Country data is
     * synced when there is no user or when the network is up, so only a logged-in user who is
     * offline goes straight to loadDefaultPage.
     */
    private void checkDb() {

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this, AppConstants.APP_PREF);
        boolean isAppFirst = preferenceUtil.getBoolean(AppConstants.KEY_IS_APP_FIRST, true);
        if (isAppFirst) {
            preferenceUtil.putBoolean(AppConstants.KEY_IS_APP_FIRST, false);
            createDb();
        }


        if (NorviRex.getApp().getCurrentUser() == null || Utils.isNetworkAvailable(SplashActivity.this)) {
            syncCountryData(Utils.udid(SplashActivity.this));
        } else {
            loadDefaultPage();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the metadata and version calls by the tags they were queued under in
        // syncCountryData and checkForUpdate.
        ApiCallManager.cancelCall("get_metadata");
        ApiCallManager.cancelCall("version_check");
        super.onStop();
    }

    private void syncCountryData(String udid) {
        // Any error skips the insert and still routes the user through loadDefaultPage.
        ApiCallManager.enqueue("get_metadata", NorviRex.apiClient.metadataCountry(udid), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse errorResponse, final BaseResponse baseResponse) {

                if (errorResponse != null) {
                    loadDefaultPage();
                    return;
                }

                // Parsing, the database insert and routing are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SplashActivity", "response: " + baseResponse);
                        try {
                            // Expects the payload to be a Gson JsonArray and converts it to
                            // org.json so that each element can build a Country. Each Country
                            // becomes one ContentValues row, and all rows go in one insert call.
                            // An empty array skips the insert, and a JSONException skips it too,
                            // but both still reach loadDefaultPage.
                            JsonArray jsonArray = (JsonArray) baseResponse.getData();
                            Logger.d("JSON " + jsonArray);
                            JSONArray countryArray = new JSONArray(jsonArray.toString());
                            if (countryArray.length() > 0) {
                                ContentValues cvArray[] = new ContentValues[countryArray.length()];
                                for (int i = 0; i < countryArray.length(); i++) {
                                    Country country = new Country(countryArray.getJSONObject(i));
                                    cvArray[i] = country.getContentValue();
                                }

                                NorviRex.getApp().database.insert(NorviRexContract.CountryMaster.TABLE, cvArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadDefaultPage();
                    }
                });
            }
        });
    }

    /**
     * If the app's own versionName cannot be read, the server check is skipped and the flow goes
     * to checkDb. Otherwise the request sends the device id, the access token, the platform, the
     * version and the app identifier.
     */
    private void checkForUpdate() {
        String version = null;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName; //version name

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (version == null) {
            checkDb();
        } else {
            final String finalVersion = version;
            ApiCallManager.enqueue("version_check", NorviRex.apiClient.checkAppVersion(Utils.udid(SplashActivity.this),
                    NorviRex.getApp().getAccessToken(), "android", version, "heroeseleven"), new CallbackAdapter() {
                @Override
                public void onApiResponse(ErrorResponse errorResponse, BaseResponse baseResponse) {

                    // A failed version check shows the message and the retry button; the chain
                    // stops here until the user taps retry.
                    if (errorResponse != null) {
                        showButton(errorResponse.getMessage());
                        Logger.d("Error ", errorResponse.toString());
                        return;
                    }

                    Logger.d("CHECK FOR VERSION", "response: " + baseResponse);

                    try {
                        JsonObject jsonObject = (JsonObject) baseResponse.getData();
                        // Converted to org.json for the opt* readers; the preference write and
                        // dialog choice are then posted to the UI thread.
                        final JSONObject object = new JSONObject(jsonObject.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's current version is saved whether or not a dialog
                                // follows.
                                PreferenceUtil.getInstance(SplashActivity.this, AppConstants.APP_PREF).
                                        putString("pref_new_app_version", object.optString("current_app_version"));

                                // Code 1 means an update state applies, and any other code goes to
                                // checkDb. Maintenance outranks forced update, which outranks
                                // optional; for example, is_maintenance 1 with is_force_update 1
                                // gives dialog type 1 and the maintenance message.
                                if (object.optInt("code") == 1) {

                                    String message = "";
                                    String title = object.optString("title");

                                    if (object.optInt("is_maintenance") == 1) {
                                        message = object.optString("maintenance_message");
                                        dialogType = 1;
                                        forceUpdateDialog(title, message, dialogType);

                                    } else if (object.optInt("is_force_update") == 1) {
                                        message = object.optString("message");
                                        dialogType = 2;
                                        forceUpdateDialog(title, message, dialogType);

                                    } else {

                                        // Marked before the not-now check, so MainActivity still
                                        // learns of the update when the popup is suppressed.
                                        isUpdateAvailable = true;

                                        //the "not now" flag is stored per version, so it is reset on every update
                                        if (PreferenceUtil.getInstance(SplashActivity.this, AppConstants.APP_PREF).getBoolean("update_app_not_now_" + finalVersion, false)) {
                                            // not now option is clicked for same version so the same popup is not shown on every launch
                                            checkDb();
                                        } else {
                                            // Optional update not yet dismissed for this version:
                                            // show the dialog with update and not-now buttons.
                                            dialogType = 3;
                                            message = object.optString("message");
                                            forceUpdateDialog(title, message, dialogType);
                                        }
                                    }
                                } else {
                                    checkDb();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Both listeners are built once and shared by the three dialog types; only the button labels
     * differ per type.
     */
    private void forceUpdateDialog(String title, String message, final int dialogType) {
        DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String version = null;
                switch (which) {

                    // Dismisses first, then downloads. Below Android M the storage permission is
                    // granted at install time, so the download starts directly; otherwise it
                    // starts only when the permission is already held, and if not, the request
                    // continues in onRequestPermissionsResult under RQ_APP_UPDATE.
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        String path = "https://app-resources.example/app-beta.apk";

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                            new DownloadFile().execute(path);
                        } else if (ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {

                            new DownloadFile().execute(path);
                        } else {
                            SplashActivity.this.requestPermissions(
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    RQ_APP_UPDATE);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        // Maintenance and forced update offer no way forward, so declining closes
                        // this screen.
                        if (dialogType == 1 || dialogType == 2) {
                            finish();
                            return;
                        }

                        // Optional update declined: the progress bar is shown, and the refusal is
                        // saved under a key holding the current versionName before checkDb
                        // continues. For example, version "2.3" writes "update_app_not_now_2.3",
                        // which checkForUpdate reads on the next launch with that version.
                        progressBar.setVisibility(View.VISIBLE);
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            version = pInfo.versionName;

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Remember "not now" for this version only, so the popup shows again for a newer version
                        PreferenceUtil.getInstance(SplashActivity.this, AppConstants.APP_PREF).putBoolean("update_app_not_now_" + version, true);

                        checkDb();
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reads the field, which checkForUpdate sets to the same value it passes as the
                // parameter, so cancelling by back press acts like the negative button, except
                // that no not-now flag is saved.
                if (SplashActivity.this.dialogType == 1 || SplashActivity.this.dialogType == 2) {
                    finish();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                checkDb();
            }
        };
        switch (dialogType) {
            case 1://Maintenance

                // Each case shows its alert only while the activity is not finishing; maintenance
                // passes an empty string as the positive label.
                if (!isFinishing()) {
                    Utils.showAlert(this, title, message, "", "CANCEL", dialogButtonClickListener, true, dialogCancelListener);
                }
                break;
            case 2: //Force update

                if (!isFinishing()) {
                    Utils.showAlert(this, title, message, "UPDATE", "CANCEL", dialogButtonClickListener, true, dialogCancelListener);
                }
                break;
            case 3://Update available

                if (!isFinishing()) {
                    Utils.showAlert(this, title, message, "UPDATE", "NOT NOW", dialogButtonClickListener, true, dialogCancelListener);
                }
                break;
        }
    }


    /**
     * Shared failure path: shows the message as a long toast, hides the progress bar and reveals
     * the retry button.
     */
    private void showButton(String msg) {


        Utils.showToast(SplashActivity.this, msg, Toast.LENGTH_LONG, false);
        progressBar.setVisibility(View.INVISIBLE);

        //Show button
        btnTry.setVisibility(View.VISIBLE);
    }

    private void createDb() {
    }

    /**
     * Open default screen
     */
    private void loadDefaultPage() {
        // Routing order: with no user, open sign-up; if the profile flow has started, open profile
        // completion with the user's phone number and country code; otherwise handle any deep
        // link.
        boolean isIntroDone = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean(AppConstants.KEY_INTRO_DONE, false);
        User user = NorviRex.getApp().getCurrentUser();

        boolean isProfilelFlowStarted = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("profile_flow_started", false);
        Logger.d("User data: %s", user);

        progressBar.setVisibility(View.GONE);
        if (user == null) {
            startActivity(new Intent(SplashActivity.this, SignUpActivity.class));
            finish();
        } else {
            if(isProfilelFlowStarted){
                Intent profileIntent = new Intent(SplashActivity.this, CompleteProfileActivity.class);
                profileIntent.putExtra("phone_no", user.getMobile());
                profileIntent.putExtra("country_code", user.getCountryCode());
                startActivity(profileIntent);
                finish();
            } else {
                checkOrRedirectForDeepLink();
            }

        }
    }

    private void checkOrRedirectForDeepLink() {
        try {
            Logger.d("appLinkData " + appLinkData);
            if (appLinkData != null && !Utils.isEmptyString(appLinkData.toString())) {
                String url = appLinkData.toString();
                if (url.contains("www")) {
                    url = url.replace("www.", "");
                }
                List<String> parts = appLinkData.getPathSegments();

                if (url.contains("https://fantasy.example/invite-contest/")) {
                    int matchId = Integer.parseInt(parts.get(1).replaceAll("[-+.^:,]", ""));
                    String contestCode = parts.get(2).replaceAll("[-+.^:,]", "");

                    Intent joinViaCode = new Intent(this, JoinContestViaCodeActivityKt.class);
                    joinViaCode.putExtra("match_id", matchId);
                    joinViaCode.putExtra("extraContestCode", contestCode);
                    // Opened for a result: RESULT_OK brings control back through onActivityResult
                    // to MainActivity.
                    startActivityForResult(joinViaCode, RQ_DEEP_LINK_DETAIL);

                } else if (url.contains("https://fantasy.example/upcoming-match/")) {

                    int matchId = Integer.parseInt(parts.get(1).replaceAll("[-+.^:,]", ""));
                    Intent matchContest = new Intent(this, ActivityMatchContestKt.class);
                    matchContest.putExtra("match_id", matchId);
                    startActivityForResult(matchContest, RQ_DEEP_LINK_DETAIL);
                } else {
                    goToMainActivity();
                }
            } else {
                goToMainActivity();
            }
        } catch (Exception ex) {
            goToMainActivity();
        }
    }

    /**
     * Copies all launch extras into the MainActivity intent along with the update flag, then
     * closes the splash screen.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_app_update_available", isUpdateAvailable);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With appLinkData cleared, the second call to checkOrRedirectForDeepLink goes straight to
        // goToMainActivity.
        if (resultCode == RESULT_OK && requestCode == RQ_DEEP_LINK_DETAIL) {
            appLinkData = null;
            checkOrRedirectForDeepLink();
        }
    }

    /**
     * Downloads one URL to the app's files directory while a progress dialog that cannot be
     * cancelled is shown, then opens the installer for the file, or shows the retry button if the
     * task returned null.
     */
    private class DownloadFile extends AsyncTask<String, String, File> {
        private boolean isDownloaded;
        private ProgressDialog progressDialog;
        public String fileOutPath = "";
        private String fileName;
        private String folder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SplashActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected File doInBackground(String... f_url) {
            int count;
            try {
                // connect() is used only to read the content length; url.openStream() below opens
                // a separate connection for the body.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                //date file name
                // The app's own files folder: no other app can write there and swap the APK before install.
                File apkStorage = new File(getFilesDir() + File.separator + "AppDownloads" + File.separator);
                // Creates the AppDownloads folder inside getFilesDir() if it does not exist.
                apkStorage.mkdirs();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String date = dateFormat.format(new Date());

                // The name is the text after the last '/' in the URL, prefixed with a timestamp in
                // the pattern yyyyMMdd_HHmmss and an underscore.
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
                fileName = date + "_" + fileName;
                File outputFile = new File(apkStorage, fileName);

                // Removes any file already at the same path before writing.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                // Set only for the log line in onPostExecute; the file itself is written under
                // getFilesDir().
                folder = Environment.getExternalStorageDirectory() + File.separator + "AppDownloads/";
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                long total = 0;

                // Reads up to 1024 bytes per pass and publishes the percentage before writing
                // them. For a length of 2,000,000 bytes, after 500,000 bytes have been read it
                // publishes "25".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                // Set after the stream is closed, making the file readable by all apps.
                outputFile.setReadable(true, false);
                input.close();

                // Saves the absolute path, which is returned along with the File.
                fileOutPath = outputFile.getAbsolutePath();
                Logger.d("path " + outputFile.getAbsolutePath());
                return outputFile;
            } catch (Exception e) {
                // Any failure is logged and null is returned, which leads onPostExecute to
                // showButton.
                Logger.e("Error: " + e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(File downloadedFile) {
            // dismiss the dialog after the file was downloaded
            progressDialog.dismiss();
            if(downloadedFile != null) {
                Logger.d("file " + folder + File.separator + fileName);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(SplashActivity.this, SplashActivity.this.getApplicationContext().getPackageName() + ".provider", downloadedFile);
                } else {
                    uri = Uri.fromFile(downloadedFile);
                }
                Logger.d("uri " + uri);

                Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri,
                                "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(promptInstall);
            } else {
                // The download failed: shows the generic error toast and the retry button.
                showButton(getString(R.string.something_wrong));
            }
        }
    }


}
