/*
 * Runs the messages tab, where a segmented control switches between a message list and a
 * conversation list. Both lists share one container in this fragment's child manager. Each list is
 * created the first time it is needed and added under a tag, then hidden or shown afterwards
 * instead of being replaced, so each keeps its state across switches. The tab also wires a
 * contacts button and reports page start and end timing to TalkingData.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ContactActivity;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;

public class TabMessagesFragment extends BaseFragment {

    @SNInjectElement(id = R.id.segment_view)
    SNElement segment_view;
    private SegmentControlView segment;
    /**
     * Stays null until the first show or until setupView finds a restored child by its tag.
     */
    private MessageFragment messageFragment;
    private ConversationFragment conversationFragment;
    @SNInjectElement(id = R.id.btn_contact)
    SNElement btn_contact;
    @SNInjectElement(id = R.id.backImage)
    SNElement backImage;

    @Override
    public int onLayout() {
        return R.layout.fragment_messages;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        this.getBaseActivity().hideNavBar();
        this.getBaseActivity().getTintManager().setTintColor(getResources().getColor(R.color.theme));
    }

    @Override
    public void onLoadElement(SNElement parent) {
        super.onLoadElement(parent);
        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name, so each visit is timed from
        // resume to pause.
        TCAgent.onPageEnd(this.$.getContext(), "Message Main");
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this.$.getContext(), "Message Main");
    }

    /**
     * Chooses the Chinese or English coming-soon image from the cached language setting.
     */
    void setupSoonView() {
        Cache cache = Cache.instance($).getCurrentCache();
        if (cache.isChinese()) {
            backImage.image(getResources().getDrawable(R.drawable.coming_soon_cn));
        } else {
            backImage.image(getResources().getDrawable(R.drawable.coming_soon));
        }
    }

    void setupView() {
        // Must be set before the tag lookups and before any show call, since both use fManager.
        fManager = getChildFragmentManager();
        // Segments the child manager restored are taken up again, not added a second time.
        messageFragment = (MessageFragment) fManager.findFragmentByTag("message");
        conversationFragment = (ConversationFragment) fManager.findFragmentByTag("conversation");
        segment = segment_view.toView(SegmentControlView.class);
        segment.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Index 0 shows the messages; any other index shows the conversations.
                if (newSelectedIndex == 0) {
                    showMessageFragment();
                } else {
                    showConversationFragment();
                }
            }
        });
        //初始化
        btn_contact.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement e) {
                // Contacts open only when a message token model exists; otherwise the tap does
                // nothing.
                if (MessageTokenModel.instance($).getCurrentMessageTokenModel() != null) {
                    Intent intent = new Intent($.getActivity(), ContactActivity.class);
                    $.startActivity(intent);
                }
            }
        });

        // The message segment is shown first.
        showMessageFragment();
    }

    private FragmentManager fManager;

    /**
     * Hides both lists, then adds the message list under the tag "message" on first use or shows
     * the existing one, all in one commit. The tag is what setupView looks up after a restore.
     */
    void showMessageFragment() {
        FragmentTransaction fTransaction = fManager.beginTransaction();
        hideAllFragment(fTransaction);
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            fTransaction.add(R.id.messageFragment, messageFragment, "message");
        } else {
            fTransaction.show(messageFragment);
        }
        fTransaction.commit();
    }

    void showConversationFragment() {
        FragmentTransaction fTransaction = fManager.beginTransaction();
        hideAllFragment(fTransaction);
        if (conversationFragment == null) {
            conversationFragment = new ConversationFragment();
            fTransaction.add(R.id.messageFragment, conversationFragment, "conversation");
        } else {
            fTransaction.show(conversationFragment);
        }
        fTransaction.commit();
    }

    /**
     * Hides whichever children exist and skips null ones, so it is safe to call before either has
     * been created.
     */
    private void hideAllFragment(FragmentTransaction fTransaction) {
        if (conversationFragment != null)
            fTransaction.hide(conversationFragment);
        if (messageFragment != null)
            fTransaction.hide(messageFragment);
    }

}
