/*
 * Hands an AvatarService to an AvatarPickerFragment by assigning it straight to that fragment's
 * public avatarService field.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.AvatarPickerFragment;
import com.jalteren.sdk.tools.leaderboard.AvatarService;

public final class AvatarPickerFragmentInjector {
    public static void injectAvatarService(AvatarPickerFragment avatarPickerFragment, AvatarService instance) {
        avatarPickerFragment.avatarService = instance;
    }
}
