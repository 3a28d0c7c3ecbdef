package com.dorratia.im.ui.find.fragment;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;

/**
 * The find tab of MainActivity: entries that open the scanner, the phone-contacts friend finder,
 * the user's groups and the cloud ("My cloud", session 999999). It loads no data of its own.
 */
public class HomeFindFragment extends BaseLazyFragment<BaseMvpPresent> implements View.OnClickListener {

    @Override
    protected BaseMvpPresent createPresenter() {
        return null;
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.fragment_home_find;
    }

    @Override
    protected void initView() {
        flContainer.setBackgroundResource(R.color.colorGray);
        View root = getView();
        root.findViewById(R.id.find_scan).setOnClickListener(this);
        root.findViewById(R.id.find_phone_contacts).setOnClickListener(this);
        root.findViewById(R.id.find_my_groups).setOnClickListener(this);
        root.findViewById(R.id.find_my_cloud).setOnClickListener(this);
    }

    @Override
    protected void lazyInit() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.find_scan) {
            ARouter.getInstance().build("/app/activity/scan").navigation();
        } else if (id == R.id.find_phone_contacts) {
            ARouter.getInstance().build("/app/activity/phoneContacts ").navigation();
        } else if (id == R.id.find_my_groups) {
            ARouter.getInstance().build("/app/activity/groupContacts").navigation();
        } else if (id == R.id.find_my_cloud) {
            openCloud();
        }
    }

    /**
     * Opens the cloud chat the same way the mine tab does: topic, session key and receiver all
     * use the cloud id.
     */
    private void openCloud() {
        SessionListResponse session = new SessionListResponse();
        session.sessionName = getString(R.string.app_find_my_cloud);
        session.sessionType = 5;
        session.topic = IMUtils.getSingleMsgTopic("999999");
        session.sessionKey = IMUtils.getSessionId("999999");
        session.receiveId = "999999";
        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", session).navigation();
    }
}
