// Stand-in for the CountdownView library's DynamicConfig (cn.iwgang.countdownview).
package cn.iwgang.countdownview;

/**
 * Display settings handed to CountdownView.dynamicShow; a value left unset (null) keeps the view's
 * current setting. The suffix gravity is taken and not used: the view draws its suffixes inline with the numbers.
 */
public class DynamicConfig {
    private Boolean showDay, showHour, showMinute, showSecond, showMillisecond, convertDaysToHours;
    private String suffixDay, suffixHour, suffixMinute, suffixSecond;

    public Boolean isShowDay() { return showDay; }
    public Boolean isShowHour() { return showHour; }
    public Boolean isShowMinute() { return showMinute; }
    public Boolean isShowSecond() { return showSecond; }
    public Boolean isShowMillisecond() { return showMillisecond; }
    public Boolean isConvertDaysToHours() { return convertDaysToHours; }
    public String getSuffixDay() { return suffixDay; }
    public String getSuffixHour() { return suffixHour; }
    public String getSuffixMinute() { return suffixMinute; }
    public String getSuffixSecond() { return suffixSecond; }

    public static class Builder {
        private final DynamicConfig config = new DynamicConfig();

        public Builder setShowDay(boolean show) { config.showDay = show; return this; }
        public Builder setShowHour(boolean show) { config.showHour = show; return this; }
        public Builder setShowMinute(boolean show) { config.showMinute = show; return this; }
        public Builder setShowSecond(boolean show) { config.showSecond = show; return this; }
        public Builder setShowMillisecond(boolean show) { config.showMillisecond = show; return this; }
        public Builder setConvertDaysToHours(boolean convert) { config.convertDaysToHours = convert; return this; }
        public Builder setSuffixDay(String suffix) { config.suffixDay = suffix; return this; }
        public Builder setSuffixHour(String suffix) { config.suffixHour = suffix; return this; }
        public Builder setSuffixMinute(String suffix) { config.suffixMinute = suffix; return this; }
        public Builder setSuffixSecond(String suffix) { config.suffixSecond = suffix; return this; }
        /**
         * The gravity argument is dropped and nothing is stored, whereas the library keeps it to
         * place suffixes relative to the numbers.
         */
        public Builder setSuffixGravity(int gravity) { return this; }

        /**
         * Returns the builder's single config object, so later setter calls on the same builder
         * change every config it already built; the library's build() creates a new DynamicConfig
         * from the builder's values each time.
         */
        public DynamicConfig build() {
            return config;
        }
    }
}
