/*
 * Fills the fragment's seven view fields from an inflated view and connects four of those views'
 * clicks to the fragment's handlers, then undoes both in unbind. The constructor looks up every
 * view eagerly, and each required lookup throws if its id is missing or the view has the wrong
 * type. The clickable views are kept in fields of this class so that unbind can detach their
 * listeners after it has nulled the fragment's fields.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.ZenRastaBarView;

import jalteren.android.ui.R;

public class ZenModeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already released, so a second
   * unbind throws.
   */
  public ZenModeFragment target;

  public View zenModeBtnView;

  public View reportIncidentBtnView;

  public View callBtnView;

  public View shareBtnView;

  public ZenModeFragment_ViewBinding(final ZenModeFragment target, View source) {
    this.target = target;

    View view;
    target.arrivalTimeText = Utils.findRequiredViewAsType(source, R.id.arrival_time, "field 'arrivalTimeText'", TextView.class);
    target.remainingText = Utils.findRequiredViewAsType(source, R.id.remaining, "field 'remainingText'", TextView.class);
    target.rastaBar = Utils.findRequiredViewAsType(source, R.id.rasta_bar, "field 'rastaBar'", ZenRastaBarView.class);
    view = Utils.findRequiredView(source, R.id.zen_mode_btn, "field 'zenModeBtn' and method 'onZenClick'");
    target.zenModeBtn = Utils.castView(view, R.id.zen_mode_btn, "field 'zenModeBtn'", ImageView.class);
    zenModeBtnView = view;
    // ButterKnife's debouncing listener suppresses a click that arrives right after one it has
    // already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onZenClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_incident_btn, "field 'reportIncidentBtn' and method 'onReportIncidentClick'");
    target.reportIncidentBtn = view;
    reportIncidentBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Only the report handler receives the clicked view, because it posts that view's
        // on-screen centre.
        target.onReportIncidentClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_btn, "field 'callBtn' and method 'onCallClick'");
    target.callBtn = view;
    callBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'onShareClick'");
    target.shareBtn = Utils.castView(view, R.id.share_btn, "field 'shareBtn'", ImageButton.class);
    shareBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
  }

  @Override
  public void unbind() {
    ZenModeFragment target = this.target;
    // Fails loudly on a repeated unbind instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrivalTimeText = null;
    target.remainingText = null;
    target.rastaBar = null;
    target.zenModeBtn = null;
    target.reportIncidentBtn = null;
    target.callBtn = null;
    target.shareBtn = null;

    // Removing the listeners stops the views from holding the anonymous listeners that capture the
    // fragment.
    zenModeBtnView.setOnClickListener(null);
    zenModeBtnView = null;
    reportIncidentBtnView.setOnClickListener(null);
    reportIncidentBtnView = null;
    callBtnView.setOnClickListener(null);
    callBtnView = null;
    shareBtnView.setOnClickListener(null);
    shareBtnView = null;
  }
}
