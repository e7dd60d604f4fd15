/*
 * Night mode setting whose value maps mode 1 to "day", mode 2 to "night" and any other mode to
 * "auto".
 */
package app.analytics.settings;

public class NightmodeSetting extends Setting {

    public NightmodeSetting(int mode) {
        super("Nightmode", modeToValue(mode));
    }

    public static String modeToValue(int mode) {
        switch (mode) {
            case 1:
                return "day";
            case 2:
                return "night";
            default:
                return "auto";
        }
    }
}
