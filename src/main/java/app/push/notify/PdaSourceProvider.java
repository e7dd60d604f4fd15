/*
 * Contract for holding a PdaSource that callers set and later read back.
 */
package app.push.notify;

import com.jalteren.android.app.push.PdaSource;

public interface PdaSourceProvider {

    void setSource(final PdaSource source);

    PdaSource getSource();
}
