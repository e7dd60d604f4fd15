package app.analytics.settings;

/**
 * Base for analytics settings. Subclasses may call setValue from their constructors.
 */
public class Setting {

    public Setting(String name) {
        this(name, null);
    }

    // Name and value are not stored.
    public Setting(String name, String value) {
    }

    public void setValue(String value) {
    }
}
