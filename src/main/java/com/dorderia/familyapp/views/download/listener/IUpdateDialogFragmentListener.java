package com.dorderia.familyapp.views.download.listener;

import com.dorderia.familyapp.views.download.UpdateAppBean;

/**
 * 更新提示弹出框消失事件
 */
public interface IUpdateDialogFragmentListener {
    //取消
    void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean);


}
