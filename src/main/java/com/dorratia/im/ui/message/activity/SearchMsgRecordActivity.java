/*
 * Hosts a message search screen that swaps two fragments in one container: a default fragment fed
 * with the typed text, and a result fragment that runs searches. Every text change switches to the
 * default fragment and updates its hint area. A search comes either from the keyboard search
 * action or from the default fragment through onSearchText; it stores the keyword, switches to the
 * result fragment and runs the search. The intent extras read in initIntentData are passed to both
 * fragments when they are created.
 */
package com.dorratia.im.ui.message.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.custom.widget.SearchEditText;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.SearchMsgDefaultFragment;
import com.dorratia.im.ui.message.fragment.SearchMsgResultFragment;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.tools.DoubleUtils;

public class SearchMsgRecordActivity extends BaseUIActivity implements TextWatcher,
    SearchMsgDefaultFragment.OnSearchDefaultListener {

  @BindView(R.id.ll_search)
  LinearLayout llSearch;
  @BindView(R.id.et_search)
  SearchEditText etSearch;
  @BindView(R.id.frame_root)
  FrameLayout frameRoot;

  /**
   * Looked up by tag in initData, so fragments the FragmentManager already holds are reused rather
   * than added a second time.
   */
  private SearchMsgDefaultFragment defaultFragment;
  private SearchMsgResultFragment resultFragment;
  /**
   * The fragment shown last; it is used to skip switches to the fragment already on screen.
   */
  private Fragment currentFragment;
  private FragmentManager fragmentManager;


  private int sessionType;
  private String searchKeyword;
  private UserInfoResponse userInfo;
  private SessionListResponse sessionInfo;
  private GroupInfoResponse groupInfo;
  private boolean selectMode;

  @Override
  public int getContentViewId() {
    return R.layout.activity_search_msg_record;
  }

  @Override
  public CharSequence getBarTitle() {
    return null;
  }

  @Override
  public void initView() {
    setTitleBarEnable(false);
    ConstraintLayout.LayoutParams layoutParams =
        (ConstraintLayout.LayoutParams) llSearch.getLayoutParams();
    // Pushes the search bar below the status bar, since the title bar is disabled.
    layoutParams.topMargin = TitleBarLayout.getStatusBarHeight();
    initSearchInput();
  }

  private void initSearchInput() {
    etSearch.setOnEditorActionListener(this::onEditorAction);
    etSearch.addTextChangedListener(this);
  }

  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      // Rapid repeats of the search action are swallowed; returning true marks the action as
      // handled.
      if (DoubleUtils.isFastDoubleClick()) {
        return true;
      }
      String trim = etSearch.getText().toString().trim();
      // Blank or whitespace-only input shows a toast and starts no search.
      if (TextUtils.isEmpty(trim)) {
        ToastUtils.show("请输入关键字");
        return true;
      }
      this.searchKeyword = trim;
      showSearchResult();
      return true;
    }
    return false;
  }

  private void showSearchResult() {
    // resultFragment is non-null by now because initData already created it.
    if (currentFragment != resultFragment) {
      showFragment(2);
    }
    resultFragment.searchText(searchKeyword);
    KeyboardUtils.hideSoftInput(etSearch);
  }

  @Override
  public void initIntentData() {
    super.initIntentData();
    // sessionType defaults to 0 when missing; the Parcelable extras may be null and are passed on
    // as they are.
    sessionType = getIntent().getIntExtra("sessionType", 0);
    userInfo = getIntent().getParcelableExtra("userInfo");
    groupInfo = getIntent().getParcelableExtra("group_info");
    selectMode = getIntent().getBooleanExtra("select", false);
    sessionInfo = getIntent().getParcelableExtra("parcelableData");
  }

  @Override
  public void initData() {
    super.initData();
    fragmentManager = getSupportFragmentManager();
    defaultFragment =
        (SearchMsgDefaultFragment) fragmentManager.findFragmentByTag("fragment_default");
    if (defaultFragment != null) {
      defaultFragment.setOnSearchDefaultListener(this);
    }
    resultFragment =
        (SearchMsgResultFragment) fragmentManager.findFragmentByTag("fragment_result");
    // Shows the result fragment first so it gets added, then the default one so that it ends up
    // visible; both then exist before any text change or search needs them.
    showFragment(2);
    showFragment(1);
  }

  private void showFragment(int fragmentType) {
    // Both fragments are hidden in separate transactions first. Type 1 then adds or shows the
    // default fragment and type 2 the result one; any other value leaves both hidden.
    hideFragments();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    switch (fragmentType) {
      case 1:
        if (defaultFragment == null) {
          defaultFragment = SearchMsgDefaultFragment.newInstance(sessionType, userInfo, groupInfo,
              selectMode, sessionInfo);
          defaultFragment.setOnSearchDefaultListener(this);
          // Adds under the tags that initData searches for.
          if (!defaultFragment.isAdded()) {
            transaction.add(R.id.frame_root, defaultFragment, "fragment_default")
                .commitAllowingStateLoss();
          }
        } else {
          transaction.show(defaultFragment).commitAllowingStateLoss();
        }
        currentFragment = defaultFragment;
        break;
      case 2:
        if (resultFragment == null) {
          resultFragment = SearchMsgResultFragment.newInstance(sessionType, userInfo, groupInfo,
              selectMode, sessionInfo);
          if (!resultFragment.isAdded()) {
            transaction.add(R.id.frame_root, resultFragment, "fragment_result")
                .commitAllowingStateLoss();
          }
        } else {
          transaction.show(resultFragment).commitAllowingStateLoss();
        }
        currentFragment = resultFragment;
        break;
    }
  }

  private void hideFragments() {
    if (defaultFragment != null) {
      fragmentManager.beginTransaction().hide(defaultFragment).commitAllowingStateLoss();
    }
    if (resultFragment != null) {
      fragmentManager.beginTransaction().hide(resultFragment).commitAllowingStateLoss();
    }
  }

  @OnClick(R.id.tv_cancel)
  public void OnCancel() {
    finish();
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any edit brings back the default fragment, even while results are showing.
    if (currentFragment != defaultFragment) {
      showFragment(1);
    }
    // Empty text hides the hint area; otherwise the full current text is passed to it.
    if (s.toString().length() == 0) {
      defaultFragment.hideSearchHintRoot();
    } else {
      defaultFragment.showSearchHintRoot(s.toString());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void onSearchText(String text) {
    // Empty text from the default fragment is ignored.
    if (!TextUtils.isEmpty(text)) {
      this.searchKeyword = text;
      showSearchResult();
    }
  }

  @Override
  public BaseMvpPresent ProvidePresent() {
    // This screen uses no presenter.
    return null;
  }
}
