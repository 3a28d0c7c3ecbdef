/*
 * Binds the user info screen's layout views to the activity's fields and sends taps on seven bar
 * rows to the activity's single onViewClicked handler, using ButterKnife. The constructor does all
 * lookups and listener wiring at once. It keeps the target and each bar view so that unbind can
 * later clear the activity's fields and detach every listener. Call unbind once, after the
 * constructor; a second call throws.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value marks the bindings as already
   * cleared.
   */
  private UserInfoActivity target;

  /**
   * The bar views are kept only so unbind can remove their click listeners.
   */
  private View qrcodeBarView;

  private View portraitBarView;

  private View usernameBarView;

  private View sexBarView;

  private View nicknameBarView;

  private View areaBarView;

  private View signatureBarView;

  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set;
    // otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted string names the field in that error.
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'ivPortrait'", RoundImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tvSignature'", TextView.class);
    target.ivPortraitBadge = Utils.findRequiredViewAsType(source, R.id.iv_portrait_badge, "field 'ivPortraitBadge'", ImageView.class);
    // Each bar is only found, not stored on the activity. The debouncing listener ignores a tap
    // that arrives before the previous tap has finished dispatching, so a quick double tap reaches
    // the handler once.
    view = Utils.findRequiredView(source, R.id.portrait_bar, "method 'onViewClicked'");
    portraitBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven bars share this one handler, so onViewClicked must tell them apart by the id
        // of v.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nickname_bar, "method 'onViewClicked'");
    nicknameBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.username_bar, "method 'onViewClicked'");
    usernameBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qrcode_bar, "method 'onViewClicked'");
    qrcodeBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_bar, "method 'onViewClicked'");
    sexBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.area_bar, "method 'onViewClicked'");
    areaBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.signature_bar, "method 'onViewClicked'");
    signatureBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the fields below can still be
    // cleared.
    UserInfoActivity target = this.target;
    // Guards against a second unbind, since the bar views would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields stops it from keeping views after unbinding.
    target.ivPortrait = null;
    target.tvNickname = null;
    target.tvUsername = null;
    target.tvSex = null;
    target.tvArea = null;
    target.tvSignature = null;
    target.ivPortraitBadge = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    portraitBarView.setOnClickListener(null);
    portraitBarView = null;
    nicknameBarView.setOnClickListener(null);
    nicknameBarView = null;
    usernameBarView.setOnClickListener(null);
    usernameBarView = null;
    qrcodeBarView.setOnClickListener(null);
    qrcodeBarView = null;
    sexBarView.setOnClickListener(null);
    sexBarView = null;
    areaBarView.setOnClickListener(null);
    areaBarView = null;
    signatureBarView.setOnClickListener(null);
    signatureBarView = null;
  }
}
