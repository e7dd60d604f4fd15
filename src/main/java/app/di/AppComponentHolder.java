package app.di;

/**
 * Holds the application's one AppComponent. The Application installs it with set() before any
 * caller reaches main().inject(...).
 */
public enum AppComponentHolder {
    INSTANCE;

    public AppComponent component;

    public AppComponent main() {
        return component;
    }

    public void set(AppComponent component) {
        this.component = component;
    }
}
