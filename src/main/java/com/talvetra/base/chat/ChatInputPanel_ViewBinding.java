/*
 * Wires the views of the chat input panel's layout into fields of a ChatInputPanel and routes
 * their clicks and text edits to methods on that panel. The two-argument constructor looks up each
 * view by id under source, casts it, stores it on target and attaches listeners; the one-argument
 * constructor searches the panel itself. Every view that gets a listener is also kept in a field
 * here, so that unbind can detach exactly those listeners later. unbind works once: it clears the
 * panel's view fields and removes the listeners, and a second call throws.
 */
package com.talvetra.base.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvetra.base.chat.widget.KeyboardHeightFrameLayout;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.widget.ChatSelectAllView;
import com.lqr.emoji.EmotionLayout;
import com.lqr.emoji.ViewPagerFixed;

public class ChatInputPanel_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which also marks the bindings as cleared.
   */
  private ChatInputPanel target;

  /**
   * Views that received a listener are held so unbind can remove the listener from the same
   * instance without looking it up again.
   */
  private View audioImageViewClick;

  /**
   * The watcher instance is held because removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher inputTextWatcher;

  private View editTextView;

  private View emotionImageViewClick;

  private View extImageViewClick;

  private View sendButtonClick;

  private View deleteImageViewClick;

  private View quoteCloseClick;

  public ChatInputPanel_ViewBinding(ChatInputPanel target) {
    // The panel is both the object that receives the fields and the root searched for ids, so its
    // layout must already be inflated into it.
    this(target, target);
  }

  public ChatInputPanel_ViewBinding(final ChatInputPanel target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field if the id is absent or
    // the view has another type, so a layout missing any id fails here instead of leaving a null
    // field.
    target.inputContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.inputContainerLinearLayout, "field 'inputContainerLinearLayout'", LinearLayout.class);
    // The view is found once and used for both the field and the click listener, and the
    // description names both so a failure message points to each use.
    view = Utils.findRequiredView(source, R.id.audioImageView, "field 'audioImageView' and method 'showRecordPanel'");
    target.audioImageView = Utils.castView(view, R.id.audioImageView, "field 'audioImageView'", ImageView.class);
    audioImageViewClick = view;
    // DebouncingOnClickListener forwards to doClick while suppressing rapid repeated clicks, so a
    // quick double tap calls showRecordPanel once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showRecordPanel();
      }
    });
    target.audioButton = Utils.findRequiredViewAsType(source, R.id.audioButton, "field 'audioButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.editText, "field 'editText', method 'onInputTextChanged', method 'beforeInputTextChanged', and method 'afterInputTextChanged'");
    target.editText = Utils.castView(view, R.id.editText, "field 'editText'", EditText.class);
    editTextView = view;
    // All three TextWatcher callbacks are forwarded, so the panel sees beforeInputTextChanged,
    // onInputTextChanged and afterInputTextChanged for each edit in the order the EditText reports
    // them.
    inputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onInputTextChanged(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        target.beforeInputTextChanged(text, start, count, after);
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterInputTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(inputTextWatcher);
    target.tvDisable = Utils.findRequiredViewAsType(source, R.id.tv_disable, "field 'tvDisable'", TextView.class);
    view = Utils.findRequiredView(source, R.id.emotionImageView, "field 'emotionImageView' and method 'onEmotionImageViewClick'");
    target.emotionImageView = Utils.castView(view, R.id.emotionImageView, "field 'emotionImageView'", ImageView.class);
    emotionImageViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmotionImageViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.extImageView, "field 'extImageView' and method 'onExtImageViewClick'");
    target.extImageView = Utils.castView(view, R.id.extImageView, "field 'extImageView'", ImageView.class);
    extImageViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExtImageViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = Utils.castView(view, R.id.sendButton, "field 'sendButton'", ImageView.class);
    sendButtonClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sendMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteImageView, "field 'deleteImageView' and method 'deleteRecord'");
    target.deleteImageView = Utils.castView(view, R.id.deleteImageView, "field 'deleteImageView'", ImageView.class);
    deleteImageViewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deleteRecord();
      }
    });
    // Views bound without a listener need no tracking field; unbind only nulls them on the panel.
    target.emotionContainerFrameLayout = Utils.findRequiredViewAsType(source, R.id.emotionContainerFrameLayout, "field 'emotionContainerFrameLayout'", KeyboardHeightFrameLayout.class);
    target.emotionLayout = Utils.findRequiredViewAsType(source, R.id.emotionLayout, "field 'emotionLayout'", EmotionLayout.class);
    target.extContainerFrameLayout = Utils.findRequiredViewAsType(source, R.id.extContainerContainerLayout, "field 'extContainerFrameLayout'", KeyboardHeightFrameLayout.class);
    target.extViewPager = Utils.findRequiredViewAsType(source, R.id.conversationExtViewPager, "field 'extViewPager'", ViewPagerFixed.class);
    target.llQuoteRoot = Utils.findRequiredViewAsType(source, R.id.ll_quote_root, "field 'llQuoteRoot'", LinearLayout.class);
    target.tQuote = Utils.findRequiredViewAsType(source, R.id.t_quote, "field 'tQuote'", TextView.class);
    // The close icon both fills imgQuoteClose and triggers closeQuotePanel, the same pattern as
    // the other clickable views.
    view = Utils.findRequiredView(source, R.id.img_quote_close, "field 'imgQuoteClose' and method 'closeQuotePanel'");
    target.imgQuoteClose = Utils.castView(view, R.id.img_quote_close, "field 'imgQuoteClose'", ImageView.class);
    quoteCloseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeQuotePanel();
      }
    });
    target.selectAllView = Utils.findRequiredViewAsType(source, R.id.selectAllView, "field 'selectAllView'", ChatSelectAllView.class);
  }

  @Override
  public void unbind() {
    ChatInputPanel target = this.target;
    // The null check stops a second unbind; without it the tracked views below, already nulled,
    // would fail with NullPointerException instead of this clearer error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeated call is rejected by the check above.
    this.target = null;

    // Dropping these references means the panel no longer holds its views after unbinding.
    target.inputContainerLinearLayout = null;
    target.audioImageView = null;
    target.audioButton = null;
    target.editText = null;
    target.tvDisable = null;
    target.emotionImageView = null;
    target.extImageView = null;
    target.sendButton = null;
    target.deleteImageView = null;
    target.emotionContainerFrameLayout = null;
    target.emotionLayout = null;
    target.extContainerFrameLayout = null;
    target.extViewPager = null;
    target.llQuoteRoot = null;
    target.tQuote = null;
    target.imgQuoteClose = null;
    target.selectAllView = null;

    // Each anonymous listener captures target, so leaving it attached would keep the panel
    // reachable through its views.
    audioImageViewClick.setOnClickListener(null);
    audioImageViewClick = null;
    ((TextView) editTextView).removeTextChangedListener(inputTextWatcher);
    // The watcher is released only after it has been removed from the EditText, since removal
    // needs this exact instance.
    inputTextWatcher = null;
    editTextView = null;
    emotionImageViewClick.setOnClickListener(null);
    emotionImageViewClick = null;
    extImageViewClick.setOnClickListener(null);
    extImageViewClick = null;
    sendButtonClick.setOnClickListener(null);
    sendButtonClick = null;
    deleteImageViewClick.setOnClickListener(null);
    deleteImageViewClick = null;
    quoteCloseClick.setOnClickListener(null);
    quoteCloseClick = null;
  }
}
