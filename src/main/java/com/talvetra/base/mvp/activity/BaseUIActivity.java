/*
 * Base activity that places each subclass's content inside a shared layout with a title bar, a
 * container and a divider line, and lays a LoadSir status layer over the container. setContentView
 * inflates the shared layout and nests getContentViewId() inside flContainer. init then applies
 * the status bar and title bar, registers the LoadService and calls the subclass hooks initView
 * and initData. The show* methods switch between loading, empty, error, network-error and content
 * views. statusSeq lets any later state cancel a pending delayed content reveal. Most other
 * methods return defaults meant to be overridden.
 */
package com.talvetra.base.mvp.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talvetra.base.R;
import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.mvp.status.IStatus;
import com.talvetra.base.utils.TransparentBarUtil;
import com.talvetra.custom.widget.TitleBarLayout;
import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.kingja.loadsir.core.Transport;

public abstract class BaseUIActivity<P extends BaseMvpPresent> extends BaseActivity<P> implements ViewTreeObserver.OnGlobalLayoutListener,IActivityView, BaseMvpContract.IVIew, IStatus {

    //视图容器
    protected FrameLayout flContainer;
    protected LinearLayout llTitleLayout;

    //分割线
    private View divideLine;
    //状态切换
    public LoadService mBaseLoadService;
    //是否显示无网络view
    private boolean netErrorViewEnabled = true;
    //状态切换序号
    private int statusSeq;
    // 标题栏
    public TitleBarLayout titleBar;

    @Override
    public int layoutResID() {
        return R.layout.activity_common_base;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            // Inflating with a null parent means the layout_* attributes on the shared layout's
            // root are not applied against a parent here.
            setContentView(getLayoutInflater().inflate(layoutResID,null));
            // If layoutResID is 0, none of these lookups run and these fields stay null.
            titleBar = findViewById(R.id.titleBar);
            flContainer = findViewById(R.id.flContainer);
            llTitleLayout = findViewById(R.id.llTitle);
            divideLine = findViewById(R.id.divideLine);
            if (getContentViewId() != 0) {
                // attachToRoot true adds the subclass layout as a child of flContainer, which the
                // status layer later covers.
                getLayoutInflater().inflate(getContentViewId(), flContainer, true);
            }
        }
        // By default the window background is removed; a subclass returns true from
        // enableBackgroundDrawable to keep it.
        if(!enableBackgroundDrawable()){
            getWindow().setBackgroundDrawable(null);
        }
    }

    @Override
    public void init() {
        //透明状态栏
        TransparentBarUtil.setStatusBar(this, isStatusBarEnabled(),statusBarDarkFont(),statusBarColor()==0?R.color.transparent:statusBarColor());
        initIntentData();
        initTitleBar();
        // The status layer is registered before initView and initData, so show* calls made from
        // those hooks find mBaseLoadService already set.
        initStatusViewLayout();
        initView();
        initData();

    }

    @Override
    public void initTitleBar() {
        if (titleBar != null) {
            titleBar.setImmersive(true);
            // A null or empty title becomes "" rather than being passed through.
            titleBar.setTitle(TextUtils.isEmpty(getBarTitle()) ? "" : getBarTitle());
            titleBar.setTitleSize(18);
            titleBar.setLeftImageResource(getBackImgRes());
            titleBar.setTitleColor(ContextCompat.getColor(this,titleColor()));
            // A non-zero drawable resource takes precedence over backGroundColor; the default
            // TitleBackGround of 0 selects the color.
            if (TitleBackGround()!=0){
                titleBar.setBackground(getResources().getDrawable(TitleBackGround()));
            } else {
                titleBar.setBackgroundColor(backGroundColor());
            }
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackImageClick();
                }
            });

            titleBar.setActionTextColor(ContextCompat.getColor(this,actionTitleColor()));
        }
    }

    /**
     * 添加Action ，顾名思义，向标题栏中添加控件。一般作用于右上角
     */
    @Override
    public void addTitleAction(TitleBarLayout.Action action) {
        titleBar.addAction(action);
    }

    @Override
    public int backGroundColor(){
        // Returns an already resolved color value, whereas titleColor and actionTitleColor return
        // resource ids that initTitleBar resolves.
        return ContextCompat.getColor(this,R.color.white);
    }

    @Override
    public int titleColor(){return R.color.color_text1;}

    @Override
    public int actionTitleColor(){return R.color.color_text1;}

    @Override
    public void setDivideLine(boolean isShow) {
        divideLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public int TitleBackGround() {
        return 0;
    }

    @Override
    public void showLoadingLayout() {
        // Bumping the counter invalidates any content reveal still waiting from showContentLayout.
        statusSeq++;
        mBaseLoadService.showCallback(getLoadingStatus().getClass());
    }

    @Override
    public void showContentLayout() {
        // Content appears only after 1000 ms. Another state shown within that second cancels the
        // delayed showSuccess.
        final int seq = ++statusSeq;
        flContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: showContentLayout sets statusSeq to 5, and loading is shown 300 ms
                // later, making it 6. When the callback runs, 5 != 6, so it returns and loading
                // stays visible.
                if (seq != statusSeq) return;
                mBaseLoadService.showSuccess();
            }
        }, 1000);
    }

    @Override
    public void showNetErrorLayout() {
        // The transport rebinds the retry button to onNetWorkErrorClick each time, before the view
        // is shown.
        mBaseLoadService.setCallBack(getNetErrorStatus().getClass(), new Transport() {
            @Override
            public void order(Context context, View view) {
                Button button = view.findViewById(R.id.btnNoNetRetry);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNetWorkErrorClick();
                    }
                });
            }
        });
        statusSeq++;
        mBaseLoadService.showCallback(getNetErrorStatus().getClass());
        // Once the network-error view has been shown, showNetErrorView reports false.
        netErrorViewEnabled = false;
    }

    @Override
    public void showEmptyLayout() {
        showEmptyLayout(0,"");
    }

    @Override
    public void showEmptyLayout(String emptyHint) {
        showEmptyLayout(0,emptyHint);
    }

    @Override
    public void showEmptyLayout(int iconRes, String emptyHint) {
        // Text is replaced only for a non-empty hint and the icon only for iconRes > 0, so
        // showEmptyLayout() with no arguments keeps the layout's own hint and image.
        mBaseLoadService.setCallBack(getEmptyStatus().getClass(), new Transport() {
            @Override
            public void order(Context context, View view) {
                TextView emptyTitle = view.findViewById(R.id.tvEmptyTip);
                if (emptyTitle == null) return;
                if (!TextUtils.isEmpty(emptyHint)) emptyTitle.setText(emptyHint);
                ImageView ivEmpty = view.findViewById(R.id.ivEmpty);
                if (ivEmpty == null) return;
                if (iconRes > 0) ivEmpty.setImageResource(iconRes);
            }
        });
        statusSeq++;
        // Callbacks are looked up by class, so only the class of the object returned by
        // getEmptyStatus() matters here, not which instance it is.
        mBaseLoadService.showCallback(getEmptyStatus().getClass());
    }

    @Override
    public void showErrorLayout() {
        statusSeq++;
        mBaseLoadService.showCallback(getErrorStatus().getClass());
    }

    /**
     * 自适应View状态点击事件 --- 建议这里不处理任何操作，在子类中重写这个方法
     */
    @Override
    public void onReloadClick() {
        Toast.makeText(getActivity(), "reload", Toast.LENGTH_SHORT).show();
    }

    /**
     * 自适应View状态点击事件 --- 建议这里不处理任何操作，在子类中重写这个方法
     */
    @Override
    public void onNetWorkErrorClick() {
        ToastUtils.show("无网络点击重试 请重写点击方法onNetWorkErrorClick");
    }

    @Override
    public void initStatusViewLayout() {
        // The loading, empty, network-error and error callbacks are registered on flContainer.
        // Taps that LoadSir reports as reloads go to onReloadClick.
        mBaseLoadService = new LoadSir.Builder()
                .addCallback(getLoadingStatus())
                .addCallback(getEmptyStatus())
                .addCallback(getNetErrorStatus())
                .addCallback(getErrorStatus())
                .build()
                .register(flContainer, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        onReloadClick();
                    }
                });
        // Starts in the success state, showing content at once without the one-second delay that
        // showContentLayout uses.
        mBaseLoadService.showSuccess();
    }

    @Override
    public void onBackImageClick() {
        finish();
    }


    @Override
    public int getBackImgRes(){
        return R.drawable.icon_black_back;
    }

    /**
     * 显示标题栏
     *
     * @param isShow 是否显示(true显示/false隐藏)
     */
    @Override
    public void setTitleBarEnable(boolean isShow) {
        // Hides the whole title container, not just the title bar inside it.
        llTitleLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题
     *
     * @param title 标题名称
     */
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /**
     * @return 是否显示无网络view
     */
    @Override
    public boolean showNetErrorView() {
        return netErrorViewEnabled;
    }

    // --------------------------------------- 通用IActivityView视图 ---------------------------------------

    @Override
    public void initIntentData() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void showLoadingDialog(String content) {}

    @Override
    public void dismissLoadingDialog() {}

    @Override
    public Activity getActivity() {
        // Lets code that expects IActivityView obtain the Activity without a cast.
        return this;
    }

    @Override
    public int statusBarColor() {
        return 0;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean statusBarDarkFont() {
        return true;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return false;
    }
}
