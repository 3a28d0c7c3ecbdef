/*
 * Declares the main-screen pairing: Present exposes getAllAcl, and the View adds nothing to the
 * base view interface.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class MainContract {
    public interface IMainPresent extends BaseMvpContract.IPresent {
        void getAllAcl();
    }

    public interface IMainView extends BaseMvpContract.IVIew {

    }
}
