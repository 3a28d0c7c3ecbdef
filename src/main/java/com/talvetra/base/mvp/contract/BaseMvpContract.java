/*
 * Declares the contracts for the base MVP classes: views handle loading dialogs, the loading,
 * content, empty and error layouts and their click callbacks, while presenters only need a destroy
 * hook.
 */
package com.talvetra.base.mvp.contract;

public class BaseMvpContract {

    //所有View的基类
    public interface IVIew {
        //显示进度条
        void showLoadingDialog(String msg);

        /**
         * 取消进度条
         */
        void dismissLoadingDialog();


        //加载布局

        void showLoadingLayout();

        /**
         * 内容布局
         */
        void showContentLayout();

        /**
         * 是否显示无网络状态界面
         *
         */
        boolean showNetErrorView();

        /**
         * 无网络
         *
         */
        void showNetErrorLayout();

        /**
         * 网络错误（非无网络、超时之类的）
         */
        void showErrorLayout();

        /**
         * 空数据界面
         */
        void showEmptyLayout();

        /**
         * Variants of the empty layout that take a custom image resource and tip text, or tip text
         * only.
         */
        void showEmptyLayout(int resId, String text);

        void showEmptyLayout(String text);

        /**
         * 点击无网络状态界面的回调
         */
        void onNetWorkErrorClick();

        /**
         * 点击非无网络、超时的错误界面回调
         */
        void onReloadClick();
    }

    public interface IPresent {

        void onDestroy();

    }
}
