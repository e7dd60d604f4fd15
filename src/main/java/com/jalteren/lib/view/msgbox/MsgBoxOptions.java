/*
 * Settings for one message box, as chained by showErrorBar. Each setter stores its value and
 * returns the same instance, so calls chain.
 */
package com.jalteren.lib.view.msgbox;

import android.view.View;

import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts.ErrMessageType;
import com.jalteren.lib.view.msgbox.MsgBoxController.MsgPriority;

public class MsgBoxOptions {
    MsgPriority priority;
    View contentView;
    /**
     * False unless the setter is called.
     */
    boolean canBeRemovedOnRefresh;
    ErrMessageType type;
    
    public MsgBoxOptions setContentView(View view) {
        contentView = view;
        return this;
    }
    
    public MsgBoxOptions setPriority(MsgPriority prio) {
        priority = prio;
        return this;
    }
    
    public MsgBoxOptions setErrMessageType(ErrMessageType type) {
        this.type = type;
        return this;
    }
    
    public MsgBoxOptions setCanBeRemovedOnRefresh(boolean flag) {
        canBeRemovedOnRefresh = flag;
        return this;
    }
}
