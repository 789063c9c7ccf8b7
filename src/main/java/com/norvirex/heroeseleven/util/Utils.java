/*
 * Static helpers that the screens call for device identity, input checks, dialogs and bars, the
 * keyboard, sharing, image loading, date conversion, text spans and the guide language.
 * isEmptyString is the common emptiness test, so the text "null" counts as empty almost
 * everywhere. Image loading shares three pieces of state: a three-thread pool, a main-looper
 * handler and a byte-sized memory cache. Each target view is tagged with its URL so that a
 * download finishing late is dropped if the view has moved on. Date helpers parse and format with
 * an English locale, either in the device zone or in UTC. The guide language is a preference that
 * setAppGuideLanguage toggles and getLocaleString reads.
 */
package com.norvirex.heroeseleven.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.LruCache;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.norvirex.android.flashbar.Flashbar;
import com.norvirex.heroeseleven.BuildConfig;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.OnPhotoSelect;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.WebViewActivity;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTransactionHistoryKt;
import com.norvirex.heroeseleven.model.Country;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: device id, checks, dialogs and bars, keyboard, sharing,
 * images, dates, text styling and the guide language.
 */
public class Utils {

    /**
     * Preferences file and key that hold the fallback device id created by udid.
     */
    private static final String DEVICE_PREF = "device";
    private static final String KEY_UDID = "udid";
    /**
     * The default is used whenever no guide language is stored.
     */
    private static final String GUIDE_LANGUAGE_DEFAULT = "en";
    private static final String GUIDE_LANGUAGE_OTHER = "hi";

    /**
     * Downloads for setImageFromUrl run here; with three threads, a fourth request waits until one
     * finishes.
     */
    private static final ExecutorService imageLoader = Executors.newFixedThreadPool(3);
    /**
     * Views may only be touched on the UI thread, so download results are posted through this
     * handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is counted in bytes (8 × 1024 × 1024 = 8,388,608), because sizeOf returns each
     * bitmap's byte count. A 1000×1000 ARGB_8888 bitmap takes 4,000,000 bytes, so about two such
     * bitmaps fit before the least recently used one is evicted.
     */
    private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    // ---- device, checks

    /**
     * The device id sent with every API call: ANDROID_ID, or a random id kept on the device when
     * the platform gives none.
     */
    public static String udid(Context context) {
        // A null context falls back to NorviRex.getApp(), so callers without a context still get
        // an id.
        if (context == null) {
            context = NorviRex.getApp();
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmptyString also rejects the text "null", so such an ANDROID_ID falls through to the
        // stored id.
        if (!isEmptyString(id)) {
            return id;
        }
        SharedPreferences pref = context.getSharedPreferences(DEVICE_PREF, Context.MODE_PRIVATE);
        id = pref.getString(KEY_UDID, null);
        // The random id is created only on the first call that finds none stored. It is written
        // with apply, so later calls read the same id back from the preferences.
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(KEY_UDID, id).apply();
        }
        return id;
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which also yields
        // false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for null, blank, and the text "null" (what optString gives for a JSON null).
     */
    public static boolean isEmptyString(String text) {
        // Trimming happens before both tests, so "   " and " NULL " also count as empty.
        return text == null || text.trim().isEmpty() || text.trim().equalsIgnoreCase("null");
    }

    /**
     * True when the field holds non-blank text.
     */
    public static boolean hasText(EditText editText) {
        // A null field or a null Editable gives false; whitespace-only or "null" text gives false
        // as well.
        return editText != null && editText.getText() != null && !isEmptyString(editText.getText().toString());
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static String findTextWithRegex(String text, String regex) {
        if (text == null) {
            return null;
        }
        // The pattern is compiled on every call. find looks for the first match anywhere, not a
        // whole-text match, e.g. regex \d{6} on "OTP 123456 sent" returns "123456"; no match gives
        // null.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Strips the dialling code of a known country from a number such as "+919876543210".
     */
    public static String getMobileNumberByRemovingCountryCode(String number) {
        // Null gives an empty string, not null.
        if (number == null) {
            return "";
        }
        List<String> codes = new ArrayList<>();
        // The country list is read from the app database on every call; countries with an empty
        // code are skipped.
        for (Country country : NorviRex.getApp().getDatabase().getCountries()) {
            if (!isEmptyString(country.getCountryCode())) {
                codes.add(country.getCountryCode());
            }
        }
        // longest first, so "+1 242" is tried before "+1"
        Collections.sort(codes, (a, b) -> b.length() - a.length());
        // Stored codes may contain spaces, so they are compared without them. A number
        // "+12425551234" matches "+1 242" as "+1242" and returns "5551234".
        for (String code : codes) {
            String plainCode = code.replace(" ", "");
            if (number.startsWith(plainCode)) {
                return number.substring(plainCode.length());
            }
        }
        // When no known code matches, only a leading plus sign is dropped, e.g. "+0001234" becomes
        // "0001234".
        return number.startsWith("+") ? number.substring(1) : number;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppLastPackage() {
        String id = BuildConfig.APPLICATION_ID;
        // Returns the text after the last dot, e.g. "a.b.app" gives "app". With no dot,
        // lastIndexOf gives -1 and the whole id comes back.
        return id.substring(id.lastIndexOf('.') + 1);
    }

    public static boolean isLastActivity(Activity activity) {
        // True when this activity is the root of its task, i.e. finishing it leaves none of the
        // task's screens beneath it.
        return activity.isTaskRoot();
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimension is looked up by name at runtime; 0 is returned when the resource
        // does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int convertDp2Pixels(Context context, int dp) {
        // A null context uses the system resources, whose display metrics describe the whole
        // screen. Example: 20 dp at density 2.75 gives round(55.0) = 55 px.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // Width in dp divided by the column width, rounded down. A 1080 px screen at density 3.0
        // is 360 dp, and 360 / 120 gives 3 columns; Math.max keeps at least one column on narrow
        // screens.
        float screenWidthDp = resources.getDisplayMetrics().widthPixels / resources.getDisplayMetrics().density;
        return Math.max(1, (int) (screenWidthDp / columnWidthDp));
    }

    public static Drawable setVectorForPreLollipop(int resId, Context context) {
        // A null context gives a null drawable instead of throwing.
        return context == null ? null : AppCompatResources.getDrawable(context, resId);
    }

    // ---- progress, toast, alerts, bars

    public static Dialog showProgress(Context context, boolean cancelable) {
        return showProgress(context, null, cancelable);
    }

    public static ProgressDialog showProgress(Context context, String message, boolean cancelable) {
        // Returns null for a null context or a finishing activity, because a dialog cannot be
        // attached to a window that is going away. Callers must allow for null, which hideProgress
        // accepts.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(cancelable);
        // Touches outside never close it; when cancelable, only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void hideProgress(Dialog dialog) {
        try {
            // Null or already hidden dialogs are ignored, so this can be called more than once.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // its window is already gone with the activity
            Logger.d("hideProgress " + e);
        }
    }

    public static void showToast(Context context, String message, int duration, boolean center) {
        // An empty message, including the text "null", shows nothing.
        if (context == null || isEmptyString(message)) {
            return;
        }
        Toast toast = Toast.makeText(context, message, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showAlert(Context context, String title, String message, String positive, String negative,
                                 DialogInterface.OnClickListener listener, boolean cancelable) {
        // Same dialog without a cancel listener.
        showAlert(context, title, message, positive, negative, listener, cancelable, null);
    }

    /**
     * An empty button text leaves that button out.
     */
    public static void showAlert(Context context, String title, String message, String positive, String negative,
                                 DialogInterface.OnClickListener listener, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
        // Nothing is shown for a null context or a finishing activity, for the same reason as in
        // showProgress.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (!isEmptyString(title)) {
            builder.setTitle(title);
        }
        if (!isEmptyString(positive)) {
            // Both buttons share one listener; it tells them apart by the which argument
            // (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
            builder.setPositiveButton(positive, listener);
        }
        if (!isEmptyString(negative)) {
            builder.setNegativeButton(negative, listener);
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.show();
    }

    /**
     * Shows a bar: type 1 error, 2 success, 3 warning (AppConstants.TOAST_*). A duration of 0 keeps
     * it until an action is tapped; an empty text leaves that title/message/action out.
     */
    public static void showSnackBar(Activity activity, Flashbar.Gravity gravity, long duration, String title, String message,
                                    int type, boolean swipeToDismiss,
                                    String positiveText, Flashbar.OnActionTapListener positiveListener,
                                    String negativeText, Flashbar.OnActionTapListener negativeListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int color;
        // Any type other than success or warning, error included, falls to the last colour.
        if (type == AppConstants.TOAST_SUCCESS) {
            color = R.color.color_14b393;
        } else if (type == AppConstants.TOAST_WARNING) {
            color = R.color.color_f99f0d;
        } else {
            color = R.color.orange_dark;
        }
        Flashbar.Builder builder = new Flashbar.Builder(activity)
                .gravity(gravity)
                .backgroundColorRes(color);
        if (!isEmptyString(title)) {
            builder.title(title);
        }
        if (!isEmptyString(message)) {
            builder.message(message);
        }
        // A negative duration is treated like 0, since only positive values reach the builder.
        if (duration > 0) {
            builder.duration(duration);
        }
        // A listener is attached only together with its action text; a listener passed with empty
        // text is dropped.
        if (!isEmptyString(positiveText)) {
            builder.positiveActionText(positiveText);
            if (positiveListener != null) {
                builder.positiveActionTapListener(positiveListener);
            }
        }
        if (!isEmptyString(negativeText)) {
            builder.negativeActionText(negativeText);
            if (negativeListener != null) {
                builder.negativeActionTapListener(negativeListener);
            }
        }
        builder.build().show();
    }

    /**
     * Explains a permission before it is asked for. The listener gets the tap on the positive
     * button (id R.id.btnPositive); either button closes the dialog.
     */
    public static void ShowPermissionAlertCustom(Activity activity, int drawableRes, String title, String message,
                                                 String positive, String negative, final View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 20 dp of padding, with half of it at the bottom; at density 2.0 that is 40 px on three
        // sides and 20 px below.
        int padding = convertDp2Pixels(activity, 20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding / 2);

        ImageView image = new ImageView(activity);
        image.setImageResource(drawableRes);
        layout.addView(image);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        // The size is in sp, the default unit of setTextSize.
        tvTitle.setTextSize(18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, padding / 2, 0, padding / 4);
        layout.addView(tvTitle);

        TextView tvMessage = new TextView(activity);
        tvMessage.setText(message);
        tvMessage.setGravity(Gravity.CENTER);
        layout.addView(tvMessage);

        LinearLayout buttons = new LinearLayout(activity);
        // With END gravity, the button added last, the positive one, sits at the end edge and the
        // negative one before it.
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding / 2, 0, 0);
        Button btnNegative = new Button(activity);
        btnNegative.setText(negative);
        Button btnPositive = new Button(activity);
        // The fixed id lets the listener recognise the tap through v.getId().
        btnPositive.setId(R.id.btnPositive);
        btnPositive.setText(positive);
        buttons.addView(btnNegative);
        buttons.addView(btnPositive);
        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Being cancelable, the dialog also closes on back or an outside tap, and then the
        // listener is not called.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(true).create();
        btnNegative.setOnClickListener(v -> dialog.dismiss());
        btnPositive.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so whatever the listener opens is
            // not covered by it.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Offers camera and gallery (and video / a PDF document when asked) and calls back the picked
     * one.
     */
    public static void selectImage(Activity activity, final OnPhotoSelect listener, boolean withVideo, boolean withPdf,
                                   String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Labels and actions are parallel lists: the index the dialog reports for a tapped row
        // picks the action at the same index. With withVideo false and withPdf true, the rows are
        // camera, gallery and PDF, and tapping row 2 runs onPdfClick.
        final List<Runnable> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        labels.add(activity.getString(R.string.option_camera));
        // A bound method reference evaluates its receiver at once, so a null listener throws
        // NullPointerException here, before any dialog appears.
        actions.add(listener::onCameraClick);
        labels.add(activity.getString(R.string.option_gallery));
        actions.add(listener::onGalleryClick);
        if (withVideo) {
            labels.add(activity.getString(R.string.option_video));
            actions.add(listener::onVideoClick);
        }
        if (withPdf) {
            labels.add(activity.getString(R.string.option_pdf));
            actions.add(listener::onPdfClick);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    dialog.dismiss();
                    actions.get(which).run();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    // ---- keyboard

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // Without a view, the focused view's window token is used; with no focus either, nothing
        // happens.
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // The decor view supplies a window token even when no view has focus.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    // ---- navigation, sharing

    public static void openInAppBrowser(Context context, String url) {
        if (context == null || isEmptyString(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(AppConstants.EXTRA_URL, url);
        // Only an activity gets the slide-up transition. Other contexts must start the activity in
        // a new task, which the platform requires when starting an activity from outside one.
        if (context instanceof Activity) {
            context.startActivity(intent);
            activityChangeAnimationBottom((Activity) context, true);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the share chooser with text (and an image when given); with toPackage the share goes
     * straight to that app.
     */
    public static void startShare(Context context, Uri imageUri, String mimeType, String chooserTitle, String text,
                                  boolean toPackage, String packageName, String subject) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!isEmptyString(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The read grant lets the receiving app open a content URI it has no permission of its
            // own for.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // The intent is sent straight to the app only when a package name is also given;
            // otherwise the chooser shows even when toPackage is true.
            if (toPackage && !isEmptyString(packageName)) {
                intent.setPackage(packageName);
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, chooserTitle));
            }
        } catch (ActivityNotFoundException e) {
            Logger.e("No app to share with: %s", e);
        }
    }

    /**
     * Opens a WhatsApp chat with the phone number, the text typed in.
     */
    public static void startShareWhatsAppStatus(Activity activity, String text, String phone) {
        if (activity == null) {
            return;
        }
        // Keeps only digits, e.g. "+91 98765-43210" becomes "919876543210". The text is encoded so
        // that spaces and ampersands survive inside the query.
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        Uri uri = Uri.parse("https://wa.me/" + digits + "?text=" + Uri.encode(text == null ? "" : text));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.e("WhatsApp not available: %s", e);
        }
    }

    /**
     * The screen a push payload leads to, or null for an unknown type.
     */
    public static Intent startNotificationActivity(Context context, String type, String matchId, boolean clearTop,
                                                   boolean newTask) {
        // A null context or type gives null, as does any type other than the two handled below.
        if (context == null || type == null) {
            return null;
        }
        Intent intent;
        if (type.equals(AppConstants.NOTIFICATION_TYPE_DEPOSIT_CASH)) {
            intent = new Intent(context, ActivityTransactionHistoryKt.class);
        } else if (type.equals(AppConstants.NOTIFICATION_TYPE_LINEUP_OUT)) {
            // The match id must be digits only after trimming: " 42 " is read as 42, while "42a"
            // or an empty id gives null.
            if (matchId == null || !matchId.trim().matches("\\d+")) {
                return null;
            }
            intent = new Intent(context, ActivityMatchContestKt.class);
            intent.putExtra(AppConstants.EXTRA_MATCH_ID, Integer.parseInt(matchId.trim()));
        } else {
            return null;
        }
        // Flags are added only when asked; a caller without an activity needs newTask to start the
        // intent.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void removeNotifications(Context context) {
        // Cancels every notification this app has posted; the context must not be null.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    // ---- activity transitions (the CommonUtils extensions)

    public static void activityChangeAnimationSlide(Activity activity, boolean isStart) {
        // Null activities are skipped here, whereas the two finish helpers below pass the activity
        // on unchecked.
        if (activity != null) {
            CommonUtilsKt.activityChangeAnimationSlide(activity, isStart);
        }
    }

    public static void activityChangeAnimationBottom(Activity activity, boolean isStart) {
        if (activity != null) {
            CommonUtilsKt.activityChangeAnimationBottom(activity, isStart);
        }
    }

    public static void finishActivitySlide(Activity activity) {
        CommonUtilsKt.finishActivityWithSlide(activity);
    }

    public static void finishActivityBottom(Activity activity) {
        CommonUtilsKt.finishActivityBottom(activity);
    }

    /**
     * Gives the action bar's title view the app's title font and ellipsis.
     */
    public static void findTextViewTitle(String title, ActionBar actionBar, Activity activity) {
        if (actionBar == null || activity == null || title == null) {
            return;
        }
        // Searches the window's view tree for a TextView whose text equals the title exactly; if
        // none is found yet, nothing changes.
        TextView titleView = findTextView(activity.getWindow().getDecorView(), title);
        if (titleView == null) {
            return;
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        try {
            // The font's asset path comes from a string resource. createFromAsset throws a
            // RuntimeException when the asset is missing; that case is logged and the title keeps
            // its font.
            titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                    activity.getString(R.string.font_roboto_slab_regular)));
        } catch (RuntimeException e) {
            Logger.d("Title font missing " + e);
        }
    }

    private static TextView findTextView(View view, String text) {
        // Depth-first search in child order; the first match wins, so the title must differ from
        // any text placed earlier in the tree.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Copies the app database to APP_DIR on external storage.
     */
    public static boolean backupDatabaseToSdcard(Context context, String packageName, String dbName) {
        File source = context.getDatabasePath(dbName);
        // Returns false when the database file does not exist or external storage is not mounted.
        if (!source.exists() || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = new File(AppConstants.APP_DIR);
        // A directory that is missing and cannot be created also gives false.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The file is named package and database joined by a hyphen, e.g. "com.x" and "app.db"
        // give "com.x-app.db". FileOutputStream truncates an existing file, so an older backup is
        // replaced.
        File target = new File(dir, packageName + "-" + dbName);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            Logger.e("Database backup failed: %s", e);
            return false;
        }
    }

    // ---- images

    /**
     * Blocking download; null when it fails.
     */
    public static Bitmap getBitmapfromUrl(String url) {
        // The download blocks the calling thread. On the main thread Android throws
        // NetworkOnMainThreadException, which the catch turns into null, so callers run it off the
        // UI thread.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 s to connect and up to 30 s between reads before failing with null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream also returns null for a body that is not an image, so null covers
                // both failed and undecodable downloads.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Logger.d("getBitmapfromUrl " + url + " " + e);
            return null;
        } finally {
            // The connection is released in every case, after success, failure or the early
            // return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Loads an image into the view in the background. A name that is not a URL is looked up on the
     * server under its bucket (e.g. "user/"), with the wanted size ("s", "m"). Until it arrives the
     * placeholder (-1: the default picture) shows if asked; user photos skip the memory cache as
     * they change.
     */
    public static void setImageFromUrl(Context context, String url, final ImageView imageView, boolean useCache,
                                       boolean showPlaceholder, int placeholder, boolean centerCrop, final View progressView,
                                       String size, String bucket) {
        if (imageView == null) {
            return;
        }
        // -1 selects the default profile picture; any other value is used as a drawable resource.
        final int placeholderRes = placeholder == -1 ? R.drawable.profile_default : placeholder;
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (isEmptyString(url)) {
            // Clearing the tag makes any download still pending for this view fail the tag check,
            // so it cannot overwrite the placeholder.
            imageView.setTag(R.id.tag_image_url, null);
            imageView.setImageResource(placeholderRes);
            return;
        }
        // Full http(s) URLs are used as given, and bucket and size are ignored. A bare name
        // "abc.jpg" with bucket "user/" and size "s" becomes SERVER_URL + "user/abc.jpg?size=s".
        final String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url
                : BuildConfig.SERVER_URL + (bucket == null ? "" : bucket) + url
                + (isEmptyString(size) ? "" : "?size=" + size);
        // A final copy of useCache for the lambdas below.
        final boolean cache = useCache;
        if (cache) {
            // On a hit, the image shows at once: no placeholder, no progress view, no download.
            Bitmap cached = imageCache.get(fullUrl);
            if (cached != null) {
                imageView.setTag(R.id.tag_image_url, fullUrl);
                imageView.setImageBitmap(cached);
                return;
            }
        }
        // The tag is set before the download starts; the completion check compares the finished
        // URL against it.
        imageView.setTag(R.id.tag_image_url, fullUrl);
        // Without a placeholder request, the view keeps its current picture until the new one
        // arrives, unless it has none.
        if (showPlaceholder || imageView.getDrawable() == null) {
            imageView.setImageResource(placeholderRes);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        imageLoader.execute(() -> {
            final Bitmap bitmap = getBitmapfromUrl(fullUrl);
            // Failed downloads are never cached, so the next request for the URL tries again.
            if (bitmap != null && cache) {
                imageCache.put(fullUrl, bitmap);
            }
            mainHandler.post(() -> {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                // the view may have been given another image meanwhile (recycled rows)
                if (!fullUrl.equals(imageView.getTag(R.id.tag_image_url))) {
                    return;
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // A failed download shows the placeholder even when showPlaceholder was false.
                    imageView.setImageResource(placeholderRes);
                }
            });
        });
    }

    public static void setImageFromUri(Context context, Uri uri, ImageView imageView, boolean useCache, boolean centerCrop) {
        if (context == null || uri == null || imageView == null) {
            return;
        }
        // A "file" scheme or no scheme is opened as a path; other schemes, such as content, go
        // through the content resolver. The image is decoded at full size on the calling thread.
        try (InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                if (centerCrop) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Clearing the tag drops the result of any URL download still pending for this
                // view.
                imageView.setTag(R.id.tag_image_url, null);
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Errors are logged and the view keeps what it showed.
            Logger.e("setImageFromUri %s", e);
        }
    }

    /**
     * Shows a local image file, blurred by blurRadius pixels when it is above 0; without a readable
     * file the url is loaded instead.
     */
    public static void setImageBlur(Context context, String url, int placeholder, File file, int blurRadius, int sampleSize,
                                    ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (file == null || !file.exists()) {
            // Falls back to loading the URL at medium size with an empty bucket, so a bare name is
            // appended directly to SERVER_URL.
            setImageFromUrl(context, url, imageView, true, true, placeholder, false, null, AppConstants.MADIUM_IMAGE_SIZE, "");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, 1/16 of the pixels; values
        // below 1 become 1.
        options.inSampleSize = Math.max(1, sampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return;
        }
        if (blurRadius > 0) {
            // scaling down and back up with filtering softens the picture
            int w = Math.max(1, bitmap.getWidth() / blurRadius);
            int h = Math.max(1, bitmap.getHeight() / blurRadius);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
            bitmap = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        // Clears the URL tag so that a download pending for this view drops its result.
        imageView.setTag(R.id.tag_image_url, null);
        imageView.setImageBitmap(bitmap);
    }

    // ---- dates (server times are UTC, "yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Never null: text that does not parse gives the current time.
     */
    public static Date getDateFromString(String date, String format) {
        // A new formatter is made on each call, because SimpleDateFormat instances are not
        // thread-safe to share. The text is parsed in the device's time zone, unlike the UTC
        // helpers below.
        try {
            if (date != null) {
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
            }
        } catch (ParseException e) {
            Logger.d("getDateFromString " + date + " " + e);
        }
        // Both a null date and unparseable text end here.
        return new Date();
    }

    public static String getCurrentDateByFormat(String format) {
        // Formatted in the device's time zone.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentDateWithMinusYears(String format, int years) {
        Calendar calendar = Calendar.getInstance();
        // Calendar moves 29 February to 28 February when the target year has no leap day.
        calendar.add(Calendar.YEAR, -years);
        return new SimpleDateFormat(format, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Rewrites a date from one format to another; text that does not parse comes back unchanged.
     */
    public static String changeDateformate(String date, String inFormat, String outFormat) {
        // Reads and writes in the device's time zone.
        return reformat(date, inFormat, outFormat, TimeZone.getDefault());
    }

    /**
     * As changeDateformate, read and written in UTC so that a calendar date never shifts.
     */
    public static String getUTCTimeZoneDate(String date, String inFormat, String outFormat) {
        // "2020-05-01T00:30:00" formatted as a day gives 01 May on every device, whatever its
        // zone.
        return reformat(date, inFormat, outFormat, TimeZone.getTimeZone("UTC"));
    }

    private static String reformat(String date, String inFormat, String outFormat, TimeZone zone) {
        // Empty input, or the text "null", gives an empty string rather than coming back
        // unchanged.
        if (isEmptyString(date)) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(inFormat, Locale.ENGLISH);
            // Both formatters use the same zone, so the wall-clock fields are only rewritten and
            // never converted between zones.
            in.setTimeZone(zone);
            SimpleDateFormat out = new SimpleDateFormat(outFormat, Locale.ENGLISH);
            out.setTimeZone(zone);
            return out.format(in.parse(date));
        } catch (ParseException e) {
            // Text that does not match inFormat is returned as it came in.
            return date;
        }
    }

    /**
     * Epoch milliseconds of a server (UTC) time; 0 when it does not parse.
     */
    public static long getDateMilisecFromString(String date, String format) {
        // Empty input gives 0, the same as unparseable text.
        if (isEmptyString(date)) {
            return 0;
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(format, Locale.ENGLISH);
            // Parsed as UTC, so "1970-01-01T00:00:01" gives 1000 on every device.
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return in.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---- text

    /**
     * Turns the given parts of the view's text into links.
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] spans) {
        SpannableString text = new SpannableString(textView.getText());
        String plain = text.toString();
        // Links and spans are paired by index; entries beyond the shorter array are ignored.
        for (int i = 0; i < links.length && i < spans.length; i++) {
            // Only the first occurrence of each link is made clickable; a link that is not in the
            // text is skipped.
            int start = plain.indexOf(links[i]);
            if (start >= 0) {
                text.setSpan(spans[i], start, start + links[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * The text with its (last) occurrence of part in the medium-weight font.
     */
    public static CharSequence getSpanTextSingleRobotoMedium(Context context, String text, String part) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // An empty part, or the text "null", leaves the text unstyled; a null text becomes empty.
        if (!isEmptyString(part)) {
            int start = span.toString().lastIndexOf(part);
            if (start >= 0) {
                span.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * A two-innings score such as "120/4 & 210/6 (45.2)": the earlier innings (up to "&") is
     * drawn smaller than the current one.
     */
    public static CharSequence makeSpannableText(String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // The span covers the "&" as well, e.g. "120/4 &" is drawn at 80%. Text without "&" is
        // left as it is.
        int amp = span.toString().indexOf('&');
        if (amp >= 0) {
            span.setSpan(new RelativeSizeSpan(0.8f), 0, amp + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence getUnderLineText(Context context, String text, String part) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // TextUtils.isEmpty is used here, so a part that reads "null" is still underlined.
        if (!TextUtils.isEmpty(part)) {
            String plain = span.toString();
            int start = plain.indexOf(part);
            // Every occurrence is underlined without overlaps, since the search resumes after each
            // match: "aaa" with part "aa" underlines only the first two characters.
            while (start >= 0) {
                span.setSpan(new UnderlineSpan(), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = plain.indexOf(part, start + part.length());
            }
        }
        return span;
    }

    // ---- guide language

    /**
     * The string in the language chosen for the guide (English or Hindi).
     */
    public static String getLocaleString(Context context, int resId) {
        if (context == null) {
            return "";
        }
        // The configuration is copied, and the context made from it is used for this one lookup,
        // so the app's own locale stays as it is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(guideLanguage(context)));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * Switches the guide between its two languages.
     */
    public static void setAppGuideLanguage(Context context) {
        if (context == null) {
            return;
        }
        // "en" switches to "hi"; any other stored value, "hi" included, switches back to "en".
        String next = GUIDE_LANGUAGE_DEFAULT.equals(guideLanguage(context)) ? GUIDE_LANGUAGE_OTHER : GUIDE_LANGUAGE_DEFAULT;
        PreferenceUtil.getInstance(context, AppConstants.APP_PREF).putString(AppConstants.KEY_APP_LANGUAGE, next);
    }

    private static String guideLanguage(Context context) {
        String language = PreferenceUtil.getInstance(context, AppConstants.APP_PREF).getString(AppConstants.KEY_APP_LANGUAGE);
        // A missing or empty preference reads as the default "en".
        return isEmptyString(language) ? GUIDE_LANGUAGE_DEFAULT : language;
    }
}
