/*
 * Shows one child's profile from the serialized ChildInfo in the "child_info" extra: the name,
 * ordered by the cached language, the gender label, the image and the nickname. For a child of the
 * user's own, it also shows family and class counts fetched from the server. Clicks open the edit,
 * class, family and nickname screens, each passing the current _childInfo under its own extra key.
 * An "update_child" app event either swaps in a changed ChildInfo and redraws through reloadUI,
 * or, when the event carries none, only refetches the counts. For another person's child, only a
 * remove button shows; after confirmation it asks the server to drop the family link and closes
 * the screen on success.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.Child;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.MyInterface;

public class ChildInfoActivity extends BaseActivity {

    @Override
    public int onLayout() {return R.layout.activity_child_info;}

    @SNInjectElement(id = R.id.user_name) SNElement user_name;
    @SNInjectElement(id = R.id.user_gender) SNElement user_gender;
    @SNInjectElement(id = R.id.user_image) SNElement user_image;
    @SNInjectElement(id = R.id.navBack) SNElement navBack;
    @SNInjectElement(id = R.id.class_layout) SNElement class_layout;
    @SNInjectElement(id = R.id.family_layout) SNElement family_layout;
    @SNInjectElement(id = R.id.editBtn) SNElement editBtn;
    @SNInjectElement(id = R.id.family_class_layout) SNElement family_class_layout;
    @SNInjectElement(id = R.id.remove_btn) SNElement remove_btn;
    @SNInjectElement(id = R.id.family_count) SNElement family_count;
    @SNInjectElement(id = R.id.class_count) SNElement class_count;
    @SNInjectElement(id = R.id.nick_name) SNElement nick_name;
    @SNInjectElement(id = R.id.nick_layout) SNElement nick_layout;

    /**
     * Replaced by the "update_child" handler, so the edit, class, family and nickname clicks,
     * which read this field when clicked, pass the latest copy.
     */
    ChildInfo _childInfo;
    /**
     * Set once in onCreate and never updated, so reqMyProfile keeps querying the child first
     * received even after _childInfo is replaced.
     */
    String childId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintDrawable(getResources().getDrawable(R.drawable.me_bg));
        // The "child_info" extra must be present: the next line calls getRequestId on it with no
        // null check.
        _childInfo = (ChildInfo) getIntent().getSerializableExtra("child_info");
        childId = _childInfo.getRequestId();
        createUI(_childInfo);
        navBack.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                ChildInfoActivity.this.finish();
            }
        });
        // Each of these navigation listeners reads the _childInfo field at click time, not a copy
        // taken here.
        editBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent(ChildInfoActivity.this, EditChildActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("child_edit", _childInfo);
                TCAgent.onEvent(ChildInfoActivity.this.$.getContext(), "Click Edit Child", "Click Edit Child");
                intent.putExtras(mBundle);
                startActivityAnimate(intent);
            }
        });
        class_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent(ChildInfoActivity.this, ClassActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("child_class", _childInfo);
                intent.putExtras(mBundle);
                startActivityAnimate(intent);
            }
        });
        family_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent(ChildInfoActivity.this, FamilyActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("child_family",_childInfo);
                intent.putExtras(mBundle);
                startActivityAnimate(intent);
                TCAgent.onEvent(ChildInfoActivity.this.$.getContext(), "Click Change Parent Portrait", "Click Change Parent Portrait");
            }
        });

        // Sent by ClassActivity when it is destroyed, and possibly by other screens; the payload
        // decides between a full redraw and a count-only refresh.
        $.setAppEventListener("update_child", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // This local shadows the field, hence the explicit ChildInfoActivity.this
                // assignment below.
                ChildInfo _childInfo = (ChildInfo) intent.getSerializableExtra("changed_child");
                if(_childInfo != null){
                    ChildInfoActivity.this._childInfo = _childInfo;
                    reloadUI(_childInfo);
                }else{
                    // With no payload, the name, gender, image and nickname stay as they are, and
                    // only the counts are fetched again for the original childId.
                    reqMyProfile();
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page start in onResume, so the analytics page time covers only the span
        // when the screen is visible.
        TCAgent.onPageEnd(this, "Child Detailed Info");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Child Detailed Info");
    }

    /**
     * Fills every view once and binds the remove and nickname listeners; reloadUI repeats the view
     * updates but does not rebind these listeners.
     */
    public void createUI(final ChildInfo child){


        final String childName;

        // Example: first "Ming", last "Li" gives "Ming Li"; with a Chinese cache it gives
        // "LiMing", with no space.
        String name = child.getFirstName() + " " + child.getLastName();

        Cache cache = Cache.instance($).getCurrentCache();
        if(cache.isChinese()){
             name = child.getLastName() + child.getFirstName();
        }
        // Only "f" or "F" gives the girl label; any other value, including an empty one, shows the
        // boy label. getGender must not be null, because equals is called on it.
        if(child.getGender().equals("f") || child.getGender().equals("F")){
            user_gender.text(getString(R.string.me_girl));
        }else{
            user_gender.text(getString(R.string.me_boy));
        }

        user_name.text(name);
        showChildImage(child, user_image);
        nick_name.text(CommonUtil.unicodeEmojiToString(child.getNickName()));
        // Own child: show the family and class section and the edit button. Otherwise, show only
        // the remove action.
        if(child.getIsMyChild()){
            family_class_layout.visible(View.VISIBLE);
            remove_btn.visible(View.GONE);
            editBtn.visible(View.VISIBLE);
        }else{
            family_class_layout.visible(View.GONE);
            remove_btn.visible(View.VISIBLE);
            editBtn.visible(View.GONE);
        }

        // Copied into a final local so the anonymous confirm listener can capture the name as it
        // was when createUI ran.
        childName = name;
        remove_btn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The cancel listener does nothing, so the dialog simply closes. The child removed
                // on confirm is the one passed to createUI.
                $.confirm(getString(R.string.me_child_remove),
                        String.format(getString(R.string.me_child_remove_confirm), childName),
                        $.getActivity().getString(R.string.confirm_ok),
                        $.getActivity().getString(R.string.confirm_cancel),
                        new SNOnClickListener() {
                            @Override
                            public void onClick(SNElement snElement) {
                                removeChild(child);
                                TCAgent.onEvent(ChildInfoActivity.this.$.getContext(), "Remove Child", "Remove Child");
                            }
                        },
                        new SNOnClickListener() {
                            @Override
                            public void onClick(SNElement snElement) {

                            }
                        });
            }
        });

        nick_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent(ChildInfoActivity.this, NickActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("child_nick_info",_childInfo);
                intent.putExtras(mBundle);
                startActivityAnimate(intent);
            }
        });

        // Counts are fetched only when the family and class section is visible.
        if(child.getIsMyChild()){
            reqMyProfile();
        }
    }


    /**
     * No loading overlay is shown. On success the follows and classes values are written with
     * toString into the two count views; on failure the server message is toasted.
     */
    void reqMyProfile(){
       UserModel.instance($).reqUserInfo(childId, new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                if (result.isSuccess()) {
                    Child c = (Child) result.getResult();
                    family_count.text(c.getFollows().toString());
                    class_count.text(c.getClasses().toString());
                } else {
                    ChildInfoActivity.this.toast(result.getMessage());
                }
            }
        });
    }

    /**
     * Opens the overlay, which the callback closes in both branches. It sends the child's request
     * id and the current me-info user id.
     */
    public void removeChild(final ChildInfo _child){
        $.openLoading();
        String childId = _child.getRequestId();

        UserModel.instance($).reqRemoveFamilyMember(childId,MeInfoModel.instance($).getCurrentMeInfo().getUserId(), new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                $.closeLoading();
                if(result.isSuccess()){
                    // Closing the screen is the only success feedback; the previous screen is
                    // shown next.
                    finish();
                }
                else{
                    // The fallback callback toasts the same server message again.
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            toast(result.getMessage());
                        }
                    });
                }
            }
        });
    }
    /**
     * Redraws the name, gender, image and nickname from c, leaving visibility and listeners as
     * createUI set them.
     */
    public void reloadUI(ChildInfo c){
        nick_name.text(CommonUtil.unicodeEmojiToString(c.getNickName()));

        String name = c.getFirstName() + " " + c.getLastName();

        Cache cache = Cache.instance($).getCurrentCache();
        if(cache.isChinese()){
            name = c.getLastName() + c.getFirstName();
        }
        user_name.text(name);

        if(c.getGender().equals("f") || c.getGender().equals("F")){
            user_gender.text(getString(R.string.me_girl));
        }else{
            user_gender.text(getString(R.string.me_boy));
        }

        showChildImage(c, user_image);

        if(c.getIsMyChild()){
            $.openLoading();
            // Unlike reqMyProfile, this queries by getPaChildId and shows an overlay. A failed
            // result only closes the overlay, with no message.
            UserModel.instance($).reqUserInfo(c.getPaChildId(), new AsyncManagerListener() {
                @Override
                public void onResult(final AsyncManagerResult result) {
                    $.closeLoading();
                    if (result.isSuccess()) {
                        Child c = (Child) result.getResult();
                        family_count.text(c.getFollows().toString());
                        class_count.text(c.getClasses().toString());
                    }
                }
            });
        }
    }
}
