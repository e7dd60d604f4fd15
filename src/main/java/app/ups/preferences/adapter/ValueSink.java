package app.ups.preferences.adapter;

/**
 * A value sink.
 *
 * @param <T> the value's type.
 */
public interface ValueSink<T> {

    /**
     * Puts the specified value with the given key.
     *
     * @param key   The key.
     * @param value The value.
     */
    void putValue(String key, T value);
}
