/*
 * Full-screen search screen that hosts a single contacts-search fragment in frame_root and passes
 * text from the search box to it. initView hides the title bar, moves the search row below the
 * status bar, and wires the cancel button and the keyboard search action. initData then gets the
 * fragment manager and shows the fragment. onTextChanged needs contactsFragment and
 * currentFragment, which showFragment sets, so text that arrives before initData is dropped.
 */
package com.dorratia.im.ui.contacts.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.custom.widget.SearchEditText;
import com.talvetra.custom.widget.TitleBarLayout;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.fragment.SearchContactsFragment;

public class SearchActivity extends BaseUIActivity implements SearchEditText.OnTextChangedListener{

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.et_search)
    SearchEditText etSearch;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.frame_root)
    FrameLayout frameRoot;


    private SearchContactsFragment contactsFragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        // Changes the existing params object in place, adding the status bar height as the top
        // margin so the search row clears the status bar now that the title bar is off.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llSearch.getLayoutParams();
        params.topMargin = TitleBarLayout.getStatusBarHeight();
        initSearchInput();
        tvCancel.setOnClickListener(this::onCancelClicked);
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void initSearchInput() {
        etSearch.setOnEditorActionListener(this::onEditorAction);
        etSearch.setOnTextChangedListener(this);
        // The listener registered above is this activity's onTextChanged; the delay value of 300
        // goes to SearchEditText.
        etSearch.setDelayTime(300);
    }

    /**
     * Consumes only the keyboard's search action, and all it does is hide the soft keyboard,
     * because searching already follows text changes. Any other action returns false, so the
     * default handling still runs.
     */
    private boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                KeyboardUtils.hideSoftInput(etSearch);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void initData() {
        super.initData();
        fragmentManager = getSupportFragmentManager();
        // Position 1 is the only value showFragment acts on; any other value would just hide the
        // fragment and leave nothing current.
        showFragment(1);
    }

    /**
     * @param position 展示下Fragment
     */
    private void showFragment(int position) {
        // hideFragments also clears currentFragment, so it stays null unless a branch below sets
        // it again.
        hideFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
       
        if (position == 1) {
            // After the activity is recreated, the fragment manager may already hold a fragment
            // under this tag; reusing it stops a second copy being added.
            if (contactsFragment == null) {
                contactsFragment = (SearchContactsFragment) fragmentManager.findFragmentByTag("fragment_contacts");
            }
            if (contactsFragment == null) {
                contactsFragment = SearchContactsFragment.newInstance();
                // A fragment returned by newInstance() has not been added yet, so this check
                // passes on this path.
                if (!contactsFragment.isAdded()) {
                    // commitAllowingStateLoss lets the add go ahead even after the activity state
                    // is saved; the trade-off is that the change can be lost if that state is
                    // restored.
                    transaction.add(R.id.frame_root, contactsFragment, "fragment_contacts").commitAllowingStateLoss();
                }
            } else {
                // hideFragments hid this fragment in its own transaction just before; this later
                // transaction shows it again.
                transaction.show(contactsFragment).commitAllowingStateLoss();
            }
            currentFragment = contactsFragment;
        }
       
      
    }

   
    /**
     * 隐藏以下Fragment
     */
    private void hideFragments() {
       
        if(contactsFragment != null){
            fragmentManager.beginTransaction().hide(contactsFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
    }
  
  

    @Override
    public void onTextChanged(String content) {
        // Forwards the query only while the contacts fragment is the one on screen, and never
        // before showFragment has created it.
        if (contactsFragment != null && currentFragment == contactsFragment) {
            contactsFragment.searchContactsSession(content);
        }
    }

}
