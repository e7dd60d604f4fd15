/*
 * Shows a dialog with a grid of selectable avatars. showAvatarPicker dismisses any picker already
 * shown under TAG and shows a new one, with the current avatar id in its arguments. The avatar
 * list comes from the arguments when cached there, otherwise from AvatarService asynchronously.
 * setAvatars writes the list back into the arguments and installs a fresh adapter. Tapping an
 * avatar posts an AvatarWrapper on the event bus, and this fragment's own subscriber dismisses the
 * dialog on that event.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.android.app.ui.view.LeaderboardAvatar;
import com.jalteren.sdk.tools.leaderboard.AvatarInfo;
import com.jalteren.sdk.tools.leaderboard.AvatarService;
import com.jalteren.sdk.tools.leaderboard.AvatarSize;
import com.jalteren.sdk.ui.DebouncedClickDecorator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.di.AppComponentHolder;
import app.leaderboard.AvatarWrapper;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AvatarPickerFragment extends AppDialogFragment {
    public static final String TAG = AvatarPickerFragment.class.getCanonicalName();

    @BindView(R.id.image_picker)
    public RecyclerView avatarsList;

    @Inject
    public AvatarService avatarService;

    public ArrayList<AvatarInfo> avatars;

    public String selectedAvatarId;

    /**
     * Dismissing any existing picker first keeps at most one visible under TAG.
     */
    public static void showAvatarPicker(FragmentActivity activity, String selectedAvatarId) {
        Bundle arguments = new Bundle();
        arguments.putString("_selected_avatar_id", selectedAvatarId);
        
        FragmentManager mgr = activity.getSupportFragmentManager();
        Fragment f = mgr.findFragmentByTag(TAG);
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment)f).dismiss();
        }
        FragmentTransaction ft = mgr.beginTransaction();
        AvatarPickerFragment instance
                = (AvatarPickerFragment)Fragment.instantiate(activity, AvatarPickerFragment.class.getName(), arguments);
        instance.show(ft, TAG);
    }

    /**
     * Needs avatarsList bound, so it may only be called after the view exists. Writing the list
     * into the arguments lets a recreated instance reuse it instead of fetching again.
     */
    public final void setAvatars(ArrayList<AvatarInfo> avatarList) {
        avatars = avatarList;
        getArguments().putParcelableArrayList("_avatars", avatarList);
        avatarsList.setAdapter(new AvatarAdapter());
    }

    @Subscribe
    public void onAvatarSelected(AvatarWrapper avatarWrapper) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponentHolder.INSTANCE.main().inject(this);
        
        // Null on first creation, which makes onResume fetch the list.
        avatars = getArguments().getParcelableArrayList("_avatars");
        selectedAvatarId = getArguments().getString("_selected_avatar_id");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. A cached empty list counts as missing, so each resume fetches
        // again in that case.
        if (avatars != null && !avatars.isEmpty()) {
            setAvatars(avatars);
        } else {
            avatarService.getAvatarListAsync(AvatarSize.LARGE, new AvatarService.AvatarListLoadedListener() {
                @Override
                public void onResult(List<AvatarInfo> result) {
                    // A null result or an error both produce an empty grid instead of leaving the
                    // adapter unset.
                    if (result == null) {
                        setAvatars(new ArrayList<AvatarInfo>());
                        return;
                    }

                    setAvatars(new ArrayList<AvatarInfo>(result));
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    setAvatars(new ArrayList<AvatarInfo>());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (toolbar != null) {
            toolbar.setTitle(R.string.user_profile_avatar_edit);
            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The column count comes from an integer resource, so it can differ by configuration.
        avatarsList.setLayoutManager(new GridLayoutManager(
                getContext(),
                getContext().getResources().getInteger(R.integer.user_profile_avatar_column_span)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_avatar;
    }

    @Override
    public int getDialogTheme() {
        return R.style.UserProfile_Dialog;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar_image)
        public LeaderboardAvatar avatarImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public final class AvatarAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final AvatarInfo avatar = avatars.get(position);
            holder.avatarImage.setAvatarInfo(avatar);
            // Highlights the entry whose id matches; a null selectedAvatarId highlights nothing.
            holder.avatarImage.setSelected(avatar.getAvatarId().equals(selectedAvatarId));
            holder.avatarImage.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound position, so the
                    // right avatar is posted even if items have moved.
                    eventBus.post(new AvatarWrapper(avatars.get(holder.getAdapterPosition())));
                }
            }));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_user_avatar_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // avatars is non-null here because adapters are only created by setAvatars.
            return avatars.size();
        }
    }
}
