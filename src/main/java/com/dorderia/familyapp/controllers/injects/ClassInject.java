/*
 * Binds one child-class row that can be swiped to reveal a delete button. onInjectUI reads the
 * row's ChildClass, shows its class, customer and provider names with emoji escapes decoded, and
 * installs a touch listener on the swipe layout. It also wires the delete button to removeClass.
 * removeClass asks for confirmation and then sends a removal request with three ids. On success it
 * fires the "update_child" app event and finishes the current activity; on failure it shows the
 * result's message as a toast.
 */
package com.dorderia.familyapp.controllers.injects;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildClass;
import com.dorderia.familyapp.models.UserModel;
import com.daimajia.swipe.SwipeLayout;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;

public class ClassInject extends BaseInject {
    @SNInjectElement(id = R.id.siteName) SNElement siteName;
    @SNInjectElement(id = R.id.className) SNElement className;
    @SNInjectElement(id = R.id.descName) SNElement descName;

    @SNInjectElement(id = R.id.swipe) SNElement swipe;
    @SNInjectElement(id = R.id.delete_button) SNElement delete_button;

    /**
     * Held in a field so the touch listener can toggle it after onInjectUI has returned.
     */
    private SwipeLayout swipeLayout;

    public ClassInject(SNElement _v) {
        super(_v);
    }

    public void onInjectUI(){
        super.onInjectUI();
        // Final so the delete button's click listener can capture this row's data.
        final ChildClass childClass = getData(ChildClass.class);

        this.swipeLayout = swipe.toView(SwipeLayout.class);
        // Returning false leaves the event unconsumed, so the view's own touch handling still sees
        // it after this listener runs.
        this.swipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The layout is disabled on every move event and enabled again on up or
                        // cancel, so a gesture that ends without either leaves it disabled.
                        swipeLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        swipeLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        delete_button.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement self) {
                // Passes the ChildClass captured when the row was bound, not whatever the row
                // shows later.
                removeClass(childClass);
            }
        });

        className.text(CommonUtil.unicodeEmojiToString(childClass.getClassName()));
        descName.text(CommonUtil.unicodeEmojiToString(childClass.getCustomerName()));
        siteName.text(CommonUtil.unicodeEmojiToString(childClass.getProviderName()));

    }

    public void removeClass(final ChildClass _childClass){

        String title = $.getContext().getString(R.string.me_remove_class_title);
        // The message is filled from the text already shown in className, so it relies on
        // onInjectUI having set that text first.
        String msg = String.format($.getContext().getString(R.string.me_remove_class_msg),  className.text());
        String okBtn = $.getContext().getString(R.string.confirm_ok);
        String cancelBtn = $.getContext().getString(R.string.confirm_cancel);
        $.confirm(title, msg, okBtn, cancelBtn,
                new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement self) {

                        // Loading opens before the request, and the callback closes it on both the
                        // success and the failure path.
                        $.openLoading();
                        UserModel.instance($).reqRemoveClass(
                                _childClass.getPaChildId(),
                                _childClass.getChildId(),
                                _childClass.getCustomerId(),
                                new AsyncManagerListener() {
                                    @Override
                                    public void onResult(AsyncManagerResult result) {
                                        $.closeLoading();
                                        if (result.isSuccess()) {
                                            // The event is fired before finish so listeners can
                                            // refresh the child data while the activity closes.
                                            $.fireAppEventListener("update_child");
                                            $.getActivity().finish();
                                        } else {
                                            $.toast(result.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                        // Logged right after the request is sent, without waiting for the result,
                        // so failed removals are counted too.
                        TCAgent.onEvent($.getContext(), "Remove Child Class", "Remove Child Class");
                    }
                },

                new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement self) {
                    }
                });
    }
}
