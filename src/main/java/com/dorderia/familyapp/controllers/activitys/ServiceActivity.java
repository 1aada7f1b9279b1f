/*
 * Lists a fixed set of channels handed over in the intent, so nothing is fetched. The refresh
 * manager's onCreate seeds the list with the intent's data and binds ServiceInject rows.
 * Pull-to-refresh only resets the same data. A tap builds the chat-room intent from the tapped
 * ChannelInfo.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.BaseInject;
import com.dorderia.familyapp.models.ChannelInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.utils.CommonUtil;

import java.util.List;

/**
 * Shows the service accounts passed in by the contacts screen under "service_data". A tap opens
 * the account's chat room, which offers the account's description.
 */
public class ServiceActivity extends BaseActivity {
    @SNInjectElement(id = R.id.listService)
    SNElement listService;
    @SNInjectElement(id = R.id.itemService)
    SNElement itemService;
    /**
     * Read once in onCreate from the intent; getSerializableExtra gives null when the extra is
     * missing.
     */
    List<ChannelInfo> datas;
    SNRefreshManager<ChannelInfo> pullRefreshManager;

    @Override
    public int onLayout() {
        return R.layout.activity_service;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.contact_service));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datas = (List<ChannelInfo>) getIntent().getSerializableExtra("service_data");
        initServiceList();
    }

    void initServiceList() {
        $.createRefreshManager(listService, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager snRefreshManager) {
                // Refreshing re-sets the same intent data, so no new accounts can appear; it only
                // ends the refresh through success().
                pullRefreshManager.setData(datas);
                pullRefreshManager.success();
            }

            // No paging: the whole list arrived with the intent.
            @Override
            public void onLoadMore(SNRefreshManager snRefreshManager) {

            }

            @Override
            public void onCreate(SNRefreshManager snRefreshManager) {
                pullRefreshManager = snRefreshManager;
                snRefreshManager.setData(datas);
                itemService.bindListAdapter(pullRefreshManager, R.layout.adapter_contact, ServiceInject.class);
                itemService.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject inject) {
                        gotoChatRoom(inject.getData(ChannelInfo.class));
                    }
                });
            }
        });
    }

    /**
     * The account's channel is the one the chat room sends to.
     */
    void gotoChatRoom(ChannelInfo channelInfo) {
        Intent intent = new Intent($.getActivity(), ChatRoomActivity.class);
        // send_id is the channel id, and nav_title is the room's title. from_service marks the
        // room as a service chat. The whole ChannelInfo object is carried as an extra as well.
        intent.putExtra("send_id", channelInfo.getChannel_id());
        intent.putExtra("nav_title", channelInfo.getServiceName());
        intent.putExtra("from_service", true);
        intent.putExtra("channel_info", channelInfo);
        $.startActivity(intent);
    }

    /**
     * One service account row: the service icon and the account's name.
     */
    public static class ServiceInject extends BaseInject {
        @SNInjectElement(id = R.id.contact_name)
        SNElement contact_name;
        @SNInjectElement(id = R.id.contact_image)
        SNElement contact_image;

        public ServiceInject(SNElement _v) {
            super(_v);
        }

        @Override
        public void onInjectUI() {
            super.onInjectUI();
            ChannelInfo channelInfo = getData(ChannelInfo.class);
            // Every row shows the same subscribe icon, not a per-account image.
            contact_image.image(R.drawable.ico_subscribe);
            // The name is shown only after CommonUtil.handleUnicodeToString; the raw name is never
            // shown.
            contact_name.text(CommonUtil.handleUnicodeToString(channelInfo.getServiceName()));
        }
    }
}
