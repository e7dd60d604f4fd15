package com.jalteren.lib.view.msgbox;

import android.view.View;

import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts.ErrMessageType;
import com.jalteren.lib.view.msgbox.MsgBoxController.MsgPriority;

/**
 * One message of the message box: its view, priority and type. Messages sort by priority, most
 * important (highest MsgPriority) first; any message sorts before none.
 */
public class MsgBox implements Comparable<MsgBox> {

    private final MsgBoxOptions options;

    public MsgBox(MsgBoxOptions options) {
        this.options = options;
    }

    public View getView() {
        return options.contentView;
    }

    public MsgPriority getPriority() {
        return options.priority;
    }

    public ErrMessageType getErrMessageType() {
        return options.type;
    }

    public boolean canBeRemovedOnRefresh() {
        return options.canBeRemovedOnRefresh;
    }

    @Override
    public int compareTo(MsgBox another) {
        if (another == null) {
            return -1;
        }
        return rank(another.getPriority()) - rank(getPriority());
    }

    /** A message without priority ranks below LOW. */
    private static int rank(MsgPriority priority) {
        return priority == null ? -1 : priority.ordinal();
    }
}
