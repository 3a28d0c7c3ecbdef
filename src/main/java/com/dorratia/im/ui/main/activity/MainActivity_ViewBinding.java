/*
 * Binds MainActivity's pager and bottom tab bar fields to views looked up by id, and unbind nulls
 * both fields so the activity no longer holds them.
 */
package com.dorratia.im.ui.main.activity;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.dorratia.im.widget.MainBottomTabBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The whole window decor view is the search root, so the layout must already be set, or the
   * required lookups fail.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.viewPager2, "field 'viewPager2'", ViewPager2.class);
    target.mainTabBar = Utils.findRequiredViewAsType(source, R.id.main_tab_bar, "field 'mainTabBar'", MainBottomTabBar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager2 = null;
    target.mainTabBar = null;
  }
}
