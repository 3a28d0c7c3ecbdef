/*
 * Fills the view fields of a FileDownloadActivity from its layout and sends clicks on the
 * download, open and pause views to the activity's download(), openFile() and pause() methods. The
 * constructor looks up each view by resource id under the given root and fails with an exception
 * naming the field if a view is missing or of the wrong type. It keeps the three clicked views so
 * that unbind() can remove their listeners. unbind() nulls the activity's fields and listeners and
 * may run only once.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class FileDownloadActivity_ViewBinding implements Unbinder {
  private FileDownloadActivity target;

  /**
   * Kept only so unbind() can remove the listener set on the download button.
   */
  private View downloadButtonView;

  private View openButtonView;

  private View pauseView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs, or the required lookups fail.
   */
  public FileDownloadActivity_ViewBinding(FileDownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FileDownloadActivity_ViewBinding(final FileDownloadActivity target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'download'");
    target.btnDownload = Utils.castView(view, R.id.btn_download, "field 'btnDownload'", Button.class);
    downloadButtonView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the main thread
    // re-enables clicks after an earlier one, so a quick double tap calls download() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    target.tvFilename = Utils.findRequiredViewAsType(source, R.id.tv_filename, "field 'tvFilename'", TextView.class);
    target.tvFilesize = Utils.findRequiredViewAsType(source, R.id.tv_filesize, "field 'tvFilesize'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.clProgressContainer = Utils.findRequiredView(source, R.id.cl_progress_container, "field 'clProgressContainer'");
    target.llOpenContainer = Utils.findRequiredView(source, R.id.ll_open_container, "field 'llOpenContainer'");
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    // The same local variable is reused for each clickable view; its value is copied into
    // openButtonView before it is overwritten by the pause lookup.
    view = Utils.findRequiredView(source, R.id.btn_open, "field 'btnOpen' and method 'openFile'");
    target.btnOpen = Utils.castView(view, R.id.btn_open, "field 'btnOpen'", Button.class);
    openButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFile();
      }
    });
    target.clFileFail = Utils.findRequiredView(source, R.id.cl_file_fail, "field 'clFileFail'");
    target.rlReadView = Utils.findRequiredViewAsType(source, R.id.rlReadView, "field 'rlReadView'", RelativeLayout.class);
    target.ll_btns = Utils.findRequiredViewAsType(source, R.id.ll_btns, "field 'll_btns'", FrameLayout.class);
    // iv_pause has a click handler but no field on the activity, so pauseView is the only
    // reference this binding holds to it.
    view = Utils.findRequiredView(source, R.id.iv_pause, "method 'pause'");
    pauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pause();
      }
    });
  }

  @Override
  public void unbind() {
    FileDownloadActivity target = this.target;
    // A second call finds target already null and throws, rather than clearing fields on an
    // activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.btnDownload = null;
    target.tvFilename = null;
    target.tvFilesize = null;
    target.progressbar = null;
    target.clProgressContainer = null;
    target.llOpenContainer = null;
    target.tvTip = null;
    target.btnOpen = null;
    target.clFileFail = null;
    target.rlReadView = null;
    target.ll_btns = null;

    // Removing the listeners matters because each anonymous listener captures target and would
    // otherwise keep the activity reachable from its view.
    downloadButtonView.setOnClickListener(null);
    downloadButtonView = null;
    openButtonView.setOnClickListener(null);
    openButtonView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
  }
}
