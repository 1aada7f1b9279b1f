/*
 * Builds the list, the player listener and the browse listener in onCreate, and only then starts
 * the first search, so the results have somewhere to go. search and onBrowse take turns. search
 * hides the button and asks for devices, and onBrowse refills the list and shows the button again.
 * A tap on a row uses its position to pick a device and cast to it. onDestroy detaches from the
 * shared service manager and stops the player.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorderia.familyapp.R;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Casts the video of the extra "videoUrl" to a TV: looks for TVs on the network through the
 * casting service set up by MainApplication.initLeBo, lists them, and plays the video on the one
 * tapped.
 */
public class ForScreenActivity extends BaseActivity {

    @SNInjectElement(id = R.id.tv_cast_state)
    SNElement castState;
    @SNInjectElement(id = R.id.lv_devices)
    SNElement deviceList;
    @SNInjectElement(id = R.id.btn_search)
    SNElement searchBtn;

    private String videoUrl;
    private ILelinkServiceManager serviceManager;
    private LelinkPlayer player;
    /**
     * Holds each device at the same index as its name in adapter, so a tapped row's position
     * points straight into this list. onBrowse is the only place that changes both, and it changes
     * them together.
     */
    private final List<LelinkServiceInfo> devices = new ArrayList<LelinkServiceInfo>();
    private ArrayAdapter<String> adapter;

    @Override
    public int onLayout() {
        return R.layout.activity_for_screen;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.lb_play_on_screen));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        videoUrl = getIntent().getStringExtra("videoUrl");

        // A mutable ArrayList backs the adapter, so onBrowse can clear it and add names to it.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = deviceList.toView(ListView.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                castTo(devices.get(position));
            }
        });

        // The listener is set before any cast, so the status text follows the player from the
        // first castTo on.
        player = new LelinkPlayer(this);
        player.setPlayerListener(new ILelinkPlayerListener() {
            @Override
            public void onStart() {
                castState.text(getString(R.string.moments_cast_playing));
            }

            @Override
            public void onStop() {
                castState.text(getString(R.string.moments_cast_stopped));
            }

            @Override
            public void onError(int what, int extra) {
                castState.text(getString(R.string.moments_cast_failed));
            }
        });

        serviceManager = LelinkServiceManager.getInstance(getApplicationContext());
        serviceManager.setOnBrowseListener(new IBrowseListener() {
            @Override
            public void onBrowse(int resultCode, List<LelinkServiceInfo> list) {
                // Each result replaces the whole list rather than merging into it. A result code
                // other than BROWSE_SUCCESS, or a null list, leaves both lists empty, and the
                // status then reads no-device.
                devices.clear();
                adapter.clear();
                if (resultCode == BROWSE_SUCCESS && list != null) {
                    for (LelinkServiceInfo info : list) {
                        devices.add(info);
                        adapter.add(info.getName());
                    }
                }
                adapter.notifyDataSetChanged();
                // The button comes back after every result, success or not, because search hid it.
                searchBtn.visible(View.VISIBLE);
                castState.text(getString(devices.isEmpty() ? R.string.moments_cast_no_device : R.string.moments_cast_choose));
            }
        });
        searchBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                search();
            }
        });
        // The first search runs after setOnBrowseListener, so its results reach onBrowse.
        search();
    }

    /**
     * The button stays hidden from here until onBrowse answers, so a second browse can't be
     * started while one is running.
     */
    void search() {
        searchBtn.visible(View.GONE);
        castState.text(getString(R.string.moments_cast_searching));
        serviceManager.browse(ILelinkServiceManager.TYPE_ALL);
    }

    void castTo(LelinkServiceInfo info) {
        // The connecting text shows only when connect returns true. The data source and start are
        // called in either case, and the player listener then reports playing, stopped or failed.
        if (player.connect(info)) {
            castState.text(getString(R.string.moments_cast_connecting));
        }
        player.setDataSource(videoUrl);
        player.start();
    }

    @Override
    protected void onDestroy() {
        // The manager comes from getApplicationContext and is shared beyond this screen. Browsing
        // is stopped and the listener cleared so no later result reaches this closed screen.
        serviceManager.stopBrowse();
        serviceManager.setOnBrowseListener(null);
        player.stop();
        super.onDestroy();
    }
}
