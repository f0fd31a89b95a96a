/*
 * Contract for the VIP center header: it sets the nickname and face, takes privilege tab models
 * with a scroll flag and a list of privilege packs, and shows the detail of one privilege through
 * a PrivilegePresenter.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.graphics.Bitmap;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;

import java.util.List;

import app.privilege.manager.PrivilegePresenter;

public interface VipHeaderView {

    void setNickname(String userName);

    void setFace(Bitmap bm);

    void setPrivileges(List<VipCenterTabModel> privileges, boolean scroll);

    void setPrivilegePacks(List<PrivilegePack> packs);

    void showPrivilegeDetail(int privilege, PrivilegePresenter presenter);
}
