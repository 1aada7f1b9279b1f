/*
 * Shows details of a channel that another screen passes in as a serializable extra under
 * "channel_info". Of those details, only the service name is written to the layout here, after its
 * unicode escapes are converted to text.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.ChannelInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.utils.CommonUtil;

public class ChannelDescriptionActivity extends BaseActivity {


    @SNInjectElement(id = R.id.serviceName)
    SNElement serviceName;

    @SNInjectElement(id = R.id.address)
    SNElement address;

    @SNInjectElement(id = R.id.email)
    SNElement email;

    @SNInjectElement(id = R.id.channel_description)
    SNElement channel_description;

    ChannelInfo channelInfo;

    @Override
    public int onLayout() {
        return R.layout.activity_channel_description;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle("Chanel Description");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ChatRoomActivity's contact button puts the ChannelInfo under this same key.
        channelInfo = (ChannelInfo) getIntent().getSerializableExtra("channel_info");
        // The service name element keeps its layout text when the name is null or empty.
        if($.util.strIsNotNullOrEmpty(channelInfo.getServiceName())){
            serviceName.text(CommonUtil.handleUnicodeToString(channelInfo.getServiceName()));
        }
    }
}
