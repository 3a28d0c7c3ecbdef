/*
 * Base fragment that wraps each subclass screen in a shared layout with a title bar, a divider and
 * a content container, and switches that container between loading, content, empty, no-network and
 * error states through LoadSir. onCreateView inflates the shared and subclass layouts, gets the
 * presenter, binds views and sets up the title bar, and onViewCreated then registers the status
 * service, so status methods need the view to exist first. onDestroy releases the presenter, the
 * view bindings and any EventBus registration.
 */
package com.talvetra.base.mvp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.R;
import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.mvp.status.IStatus;
import com.talvetra.custom.widget.TitleBarLayout;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.kingja.loadsir.core.Transport;
import com.trello.rxlifecycle3.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<P extends BaseMvpPresent> extends RxFragment implements BaseMvpContract.IVIew, IFragmentView, IStatus {

    private Unbinder unbinder;
    protected LoadService mBaseLoadService;
    protected LinearLayout llTitle;
    protected TitleBarLayout titleBar;
    protected FrameLayout flContainer;
    protected View divideLine;
    private View rootView;

    protected P mPresent;
    /**
     * Starts true and becomes false once the no-network layout has been shown; nothing in this
     * class sets it back, so showNetErrorView reports false for the rest of this instance.
     */
    private boolean netErrorViewAllowed = true;
    /**
     * Last delayed success task, kept so cancelPendingSuccess can remove it from the container's
     * queue.
     */
    private Runnable pendingSuccess;

    @Override
    public View getView() {
        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy unregisters under the same check, so an override of useEventBus must return
        // the same value both times.
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        ARouter.getInstance().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_commo_base, container, false);
        flContainer = rootView.findViewById(R.id.flContainer);
        llTitle = rootView.findViewById(R.id.llTitle);
        titleBar = rootView.findViewById(R.id.titleBar);
        divideLine = rootView.findViewById(R.id.divideLine);

        // An id of zero or less means the subclass supplies no content layout, leaving the
        // container empty.
        if (getContentLayoutID() > 0) {
            inflater.inflate(getContentLayoutID(), flContainer, true);
        }

        // getPresent creates the presenter only once, so later calls return this same instance.
        mPresent = getPresent();
        unbinder = ButterKnife.bind(this, rootView);
        initTitleBar();
        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only after onCreateView has filled flContainer, so the service wraps the
        // subclass content; a status method called before this finds mBaseLoadService null.
        initStatusViewLayout();
    }

    @Override
    public void initTitleBar() {
        llTitle.setVisibility(enableTitle() ? View.VISIBLE : View.GONE);
        titleBar.setTitle(TextUtils.isEmpty(getBarTitle()) ? "" : getBarTitle());
        titleBar.setTitleSize(18);
        // The back image is set and shown only for a resource id above zero, so with the default
        // of 0 the left side stays hidden.
        if (getBackImgRes() > 0)
            titleBar.setLeftImageResource(getBackImgRes());
        titleBar.setLeftVisible(getBackImgRes() > 0 ? true : false);
        titleBar.setTitleColor(titleColor());
        llTitle.setBackgroundColor(backGroundColor());

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackImageClick();
            }
        });
    }


    @Override
    public boolean enableTitle() {
        return false;
    }

    @Override
    public int getBackImgRes() {
        return 0;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public void addTitleAction(TitleBarLayout.Action action) {
        titleBar.addAction(action);
    }

    @Override
    public int titleColor() {
        return (getResources().getColor(R.color.color_text1));
    }

    @Override
    public int backGroundColor() {
        return (ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public boolean enableDivideLine() {
        return false;
    }

    public void setDivideLine(boolean isEnable) {
        divideLine.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }


    @Override
    public void initStatusViewLayout() {
        // The container is registered with the service so its content becomes the success state,
        // and clicks on a status view with the reload listener go to onReloadClick.
        mBaseLoadService = new LoadSir.Builder()
                .addCallback(getLoadingStatus())
                .addCallback(getEmptyStatus())
                .addCallback(getNetErrorStatus())
                .addCallback(getErrorStatus())
                .build()
                .register(flContainer, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                //加载失败后点击的处理逻辑
                onReloadClick();
            }
        });
        mBaseLoadService.showSuccess();
    }

    @Override
    public void showLoadingDialog(String msg) {
    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void showLoadingLayout() {
        System.out.println("----showLoadingLayout");
        // This does not cancel a pending delayed success, so a success posted by showContentLayout
        // within the last second still replaces the loading view.
        mBaseLoadService.showCallback(getLoadingStatus().getClass());

    }

    @Override
    public void showContentLayout() {

        // Success is shown 1000 ms later, unless an empty or error status is requested in that second.
        cancelPendingSuccess();
        // Example: showContentLayout at 0 ms and showEmptyLayout at 500 ms removes this task, so
        // the empty view stays; showContentLayout at 0 ms and again at 400 ms cancels the first
        // task, so success appears at 1400 ms.
        pendingSuccess = new Runnable() {
            @Override
            public void run() {
                mBaseLoadService.showSuccess();
            }
        };
        flContainer.postDelayed(pendingSuccess, 1000);
    }

    /**
     * Removing a task that has already run or been removed has no effect, so repeated calls are
     * harmless.
     */
    private void cancelPendingSuccess() {
        if (pendingSuccess != null)
            flContainer.removeCallbacks(pendingSuccess);
    }

    @Override
    public boolean showNetErrorView() {
        return netErrorViewAllowed;
    }

    @Override
    public void showNetErrorLayout() {
        //重试按钮
        mBaseLoadService.setCallBack(getNetErrorStatus().getClass(), new Transport() {
            @Override
            public void order(Context context, View view) {
                Button reload = view.findViewById(R.id.btnNoNetRetry);
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNetWorkErrorClick();
                    }
                });
            }
        });
        cancelPendingSuccess();
        mBaseLoadService.showCallback(getNetErrorStatus().getClass());
        netErrorViewAllowed = false;
    }

    @Override
    public void showErrorLayout() {
        cancelPendingSuccess();
        mBaseLoadService.showCallback(getErrorStatus().getClass());
    }


    @Override
    public void showEmptyLayout() {
        // Zero keeps the current image and an empty tip restores the layout's own text.
        showEmptyLayout(0, "");
    }

    @Override
    public void showEmptyLayout(String text) {
        showEmptyLayout(0, text);
    }

    @Override
    public void showEmptyLayout(final int resId, final String tip) {
        cancelPendingSuccess();
        mBaseLoadService.setCallBack(getEmptyStatus().getClass(), new Transport() {
            @Override
            public void order(Context context, View view) {
                TextView textView = view.findViewById(R.id.tvEmptyTip);
                // Without the tip view the image step below is skipped too.
                if (textView == null)
                    return;
                // The first call saves the text the layout was inflated with in a tag, so a later
                // empty tip restores that text rather than the previous custom tip; for example a
                // layout saying "No data", then showEmptyLayout("Nothing found"), then
                // showEmptyLayout() shows "No data" again.
                if (textView.getTag(R.id.tvEmptyTip) == null)
                    textView.setTag(R.id.tvEmptyTip, textView.getText());
                textView.setText(TextUtils.isEmpty(tip) ? (CharSequence) textView.getTag(R.id.tvEmptyTip) : tip);

                ImageView imageView = view.findViewById(R.id.ivEmpty);
                if (imageView == null)
                    return;
                // A resId of zero or less leaves the image already shown, including one set by an
                // earlier call.
                if (resId > 0)
                    imageView.setImageResource(resId);
            }
        });
        mBaseLoadService.showCallback(getEmptyStatus().getClass());
    }


    @Override
    public void onBackImageClick() {

    }

    @Override
    public void onNetWorkErrorClick() {

    }

    @Override
    public void onReloadClick() {
        // Default reaction to a click on the generic error layout, reached through the listener
        // registered in initStatusViewLayout.
        Toast.makeText(getActivity(), "reload", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // addTractUrl runs only while the fragment is visible: on resume when not hidden, and when
        // onHiddenChanged shows it again.
        if (!isHidden()) {
            addTractUrl();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            addTractUrl();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public P getPresent() {
        // Created on first use, so onCreateView and any earlier caller share one instance;
        // onDestroy checks for null before releasing it.
        if (mPresent == null) {
            mPresent = createPresenter();
        }
        return mPresent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresent != null) {
            mPresent.onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public LinearLayout getTitleRootLayout() {
        return llTitle;
    }

    @Override
    public void addTractUrl() {

    }

    /**
     * 如果不需要eventbus 不需要重写此方法
     */
    protected boolean useEventBus() {
        return false;
    }

    protected abstract P createPresenter();


    /**
     * 获取主体内容布局
     */
    protected abstract int getContentLayoutID();

    /**
     * 初始化视图
     */
    protected abstract void initView();

}
