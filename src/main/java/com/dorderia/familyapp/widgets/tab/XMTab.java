/*
 * A sliding tab bar that restyles its items on each page change. resetItem puts every item back to
 * its normal look, and then onPage highlights the chosen one before the base class handles the
 * switch. Position 2 is handled as an image-only CTabItem, and every other position as an
 * XMTabItem with a text color and an icon.
 */
package com.dorderia.familyapp.widgets.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.sn.controlers.slidingtab.SNSlidingTab;
import com.sn.main.SNElement;

public class XMTab extends SNSlidingTab {
    public XMTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    void resetItem (){
        if(!(getItemBox().$itemList == null || getItemBox().$itemList.size() <= 0)){
            Integer index = 0;
            for (SNElement item : getItemBox().$itemList){
                if (index == 2){
                    CTabItem _item = item.toView(CTabItem.class);
                    _item.setSrc(_item.getSrc());
                }
                else{
                    XMTabItem _item = item.toView(XMTabItem.class);
                    _item.setTextColor(_item.getTextColor());
                    _item.setSrc(_item.getSrc());
                }
                index ++;
            }
        }
    }
    @Override
    public void onPage(int _page, SNElement _item, Fragment _content) {

        // The reset comes first so the previously selected item loses its highlight before the new
        // one is set.
        resetItem();

        // The item at position 2 has no selected look here, so it just applies its own image
        // again.
        if (_page == 2){
            CTabItem item = _item.toView(CTabItem.class);
            item.setSrc(item.getSrc());

            super.onPage(_page, _item, _content);
        }
        else{
            XMTabItem item = _item.toView(XMTabItem.class);

            item.setTextColor(item.getSelectedColor());
            item.setSrc(item.getSelectedSrc());

            super.onPage(_page, _item, _content);
        }

    }
}
