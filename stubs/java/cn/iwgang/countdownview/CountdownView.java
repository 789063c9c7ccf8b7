// Stand-in for the CountdownView library's CountdownView (cn.iwgang.countdownview).
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that counts down: start(millis) shows the time left and updates it every second
 * (every 10 ms with milliseconds shown) until zero, then calls the end listener. Shows hours,
 * minutes and seconds as "1:02:03" until dynamicShow changes the units and their suffixes, e.g.
 * hours "h" and minutes "m" give "1h 02m".
 */
public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private boolean showDay, showHour = true, showMinute = true, showSecond = true, showMillisecond;
    private boolean convertDaysToHours = true;
    private String suffixDay, suffixHour, suffixMinute, suffixSecond;
    private OnCountdownEndListener endListener;
    private long endAt; // SystemClock.elapsedRealtime() at zero
    private boolean running;
    private final Runnable tick = this::tick;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    /** Applies the settings the config sets; the others stay as they are. */
    public void dynamicShow(DynamicConfig config) {
        if (config == null) return;
        if (config.isShowDay() != null) showDay = config.isShowDay();
        if (config.isShowHour() != null) showHour = config.isShowHour();
        if (config.isShowMinute() != null) showMinute = config.isShowMinute();
        if (config.isShowSecond() != null) showSecond = config.isShowSecond();
        if (config.isShowMillisecond() != null) showMillisecond = config.isShowMillisecond();
        if (config.isConvertDaysToHours() != null) convertDaysToHours = config.isConvertDaysToHours();
        if (config.getSuffixDay() != null) suffixDay = config.getSuffixDay();
        if (config.getSuffixHour() != null) suffixHour = config.getSuffixHour();
        if (config.getSuffixMinute() != null) suffixMinute = config.getSuffixMinute();
        if (config.getSuffixSecond() != null) suffixSecond = config.getSuffixSecond();
        if (!running) setText(format(0));
        else tick();
    }

    /** Counts down from millis; zero or less only shows zero (nothing is left to count, no end call). */
    public void start(long millis) {
        stop();
        if (millis <= 0) {
            setText(format(0));
            return;
        }
        endAt = SystemClock.elapsedRealtime() + millis;
        running = true;
        tick();
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    private void tick() {
        removeCallbacks(tick);
        if (!running) return;
        long left = endAt - SystemClock.elapsedRealtime();
        if (left <= 0) {
            running = false;
            setText(format(0));
            if (endListener != null) endListener.onEnd(this);
            return;
        }
        setText(format(left));
        // Next change of the shown value: 10 ms, or when the time left reaches the next whole second.
        postDelayed(tick, showMillisecond ? Math.min(10, left) : (left - 1) % 1000 + 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) tick();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /**
     * The time is built as text, unlike the library's view, which draws each unit and suffix
     * itself.
     */
    private String format(long millis) {
        // Whole seconds are rounded up, so the last second shows 1 and zero shows when it ends.
        if (!showMillisecond) millis = (millis + 999) / 1000 * 1000;
        long days = millis / 86_400_000L;
        long hours = millis / 3_600_000L;
        if (!convertDaysToHours || showDay) hours %= 24;
        long minutes = millis / 60_000L % 60;
        long seconds = millis / 1000 % 60;
        StringBuilder text = new StringBuilder();
        boolean[] shown = {showDay, showHour, showMinute, showSecond, showMillisecond};
        String[] values = {String.valueOf(days), String.valueOf(hours), twoDigits(minutes, showHour), twoDigits(seconds, showMinute),
                String.format(java.util.Locale.US, "%03d", millis % 1000)};
        String[] suffixes = {suffixDay, suffixHour, suffixMinute, suffixSecond, null};
        String previousSuffix = null;
        int last = -1;
        for (int i = 0; i < shown.length; i++) if (shown[i]) last = i;
        for (int i = 0; i < shown.length; i++) {
            if (!shown[i]) continue;
            // No suffix set: units are joined clock-style with ':' ('.' before milliseconds).
            String suffix = suffixes[i] != null ? suffixes[i] : i == last ? "" : (i == 3 && showMillisecond ? "." : ":");
            if (previousSuffix != null && !previousSuffix.equals(":") && !previousSuffix.equals(".")) text.append(' ');
            text.append(values[i]).append(suffix);
            previousSuffix = suffix;
        }
        return text.toString();
    }

    private static String twoDigits(long value, boolean afterLargerUnit) {
        return afterLargerUnit && value < 10 ? "0" + value : String.valueOf(value);
    }
}
