/*
 * Shows an update prompt and, once the user taps the button, downloads and unpacks a list of zip
 * modules passed in through the intent. A spinning icon runs from creation, and setView swaps the
 * prompt text for the progress area according to isUpdating. downloadZip walks the list by index
 * and starts the next module only from the previous module's completion callback. The outcome is
 * posted on the default EventBus and comes back to receiveEventBus in this same screen, which
 * closes the screen on both finish and error. The Back key is swallowed, so the screen cannot be
 * left while the chain is running.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.event.EventBusBundle;
import com.dorderia.familyapp.event.EventBusCode;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.models.ZipModel;
import com.dorderia.familyapp.net.rxdownload.DownLoadHelper;
import com.dorderia.familyapp.net.rxdownload.DownLoadInterface;
import com.mogoroom.partner.rnlibrary.runtime.io.MGZip;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.SharePrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateVersionActivity extends BaseActivity {
    /**
     * Set once on the first tap and never reset, so repeated taps cannot start a second download
     * chain.
     */
    private boolean isUpdating = false;
    private String updateMsg;
    /**
     * Read from the intent's "data" bundle. A null list is treated by downloadZip as nothing to
     * download.
     */
    private ArrayList<ZipModel> updateModelList;
    private Animation animation;

    @SNInjectElement(id = R.id.update_tv)
    SNElement update_tv;

    @SNInjectElement(id = R.id.update_version_msg_tv)
    SNElement update_version_msg_tv;

    @SNInjectElement(id = R.id.updating_ll)
    SNElement updating_ll;

    @SNInjectElement(id = R.id.btn_update_rl)
    SNElement btn_update_rl;

    @SNInjectElement(id = R.id.updating_icon_iv)
    SNElement updating_icon_iv;

    @Override
    public int onLayout() {
        return R.layout.activity_update_version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be registered before any download can post, because this activity is itself the
        // subscriber for the finish and error events. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        startImgAnimation();

        setView();


        // The launching intent must carry a "data" bundle; otherwise bundle is null and the next
        // line throws.
        Bundle bundle = this.getIntent().getBundleExtra("data");
        updateMsg = bundle.getString("update_msg");
        if (!TextUtils.isEmpty(updateMsg)) {
            update_version_msg_tv.text(updateMsg);
        }
        updateModelList = (ArrayList<ZipModel>) bundle.getSerializable("update_model");

        btn_update_rl.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                if (!isUpdating) {
                    isUpdating = true;
                    setView();
                    downloadZip(0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (animation != null) {
            animation.cancel();
        }
        super.onDestroy();
    }

    /**
     * Downloads the modules one after another: each zip is unpacked into the html folder and its
     * build id kept before the next one starts. 1003 follows the last; any failure posts 1004.
     */
    private void downloadZip(final int index) {
        // An empty or null list posts finish at once. With 3 models the chain runs index 0, 1 and
        // 2, and the call with index 3 posts finish.
        if (updateModelList == null || index >= updateModelList.size()) {
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.ZIP_UNZIP_FINISH, null));
            return;
        }
        final ZipModel zipModel = updateModelList.get(index);
        // The download folder and file name are taken from the local path, so the finished
        // download lands exactly at zipFile for the unpack step.
        final File zipFile = new File(zipModel.getZipLocalUrl());
        DownLoadHelper.newInstance(this).url(zipModel.getZipUrl()).path(zipFile.getParent()).fileName(zipFile.getName())
                .listener(new DownLoadInterface() {
                    @Override
                    public void progress(int i) {
                    }

                    @Override
                    public void error(String msg) {
                        // A failed download posts the error event and does not call downloadZip
                        // again, so later modules are never fetched.
                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.ZIP_UNZIP_ERROR, null));
                    }

                    @Override
                    public void complete(String object) {
                        try {
                            MGZip.unZipToDir(new FileInputStream(zipFile), CFFileHelper.getInstance().getHtmlPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new EventBusBundle(EventBusCode.ZIP_UNZIP_ERROR, null));
                            return;
                        }
                        // The build id is stored only after a successful unpack, so a module that
                        // failed to unpack keeps its previously stored id.
                        SharePrefUtils.saveInt(UpdateVersionActivity.this, LaunchActivity.buildIdKey(zipModel.getZipModel()), zipModel.getZipModelBuildId());
                        downloadZip(index + 1);
                    }

                    @Override
                    public void paused() {
                    }
                }).download();
    }

    private void startImgAnimation() {
        animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        updating_icon_iv.toView(ImageView.class).startAnimation(animation);
    }

    private void setView() {
        if (isUpdating) {
            update_tv.visible(View.GONE);
            updating_ll.visible(View.VISIBLE);
        } else {
            update_tv.visible(View.VISIBLE);
            updating_ll.visible(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes Back entirely; the screen closes only through the finish or error event.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? true : super.dispatchKeyEvent(event);
    }

    /**
     * MAIN delivery means finish and clearAnimation run on the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle eventBusBundle) {
        int code = eventBusBundle.getCode();

        if (code == EventBusCode.ZIP_UNZIP_FINISH) {
            updating_icon_iv.toView(ImageView.class).clearAnimation();
            finish();

        } else if (code == EventBusCode.ZIP_UNZIP_ERROR) {
            // The animation is not cleared on this path; onDestroy cancels it instead.
            finish();
        }
    }
}
