/*
 * Draws one row per child in the popup listing a moment's children: the name decoded by
 * CommonUtil.unicodeEmojiToString and a round avatar. showChildImage loads the avatar from the
 * local image cache when the file exists. Otherwise it asks Moment.reqChildAvatar for it and hands
 * the answer to IOHelper. Counting and item lookup come from ListDataAdapter.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chat.application.JGApplication;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import java.io.File;
import java.util.List;

/**
 * Rows of the popup listing a moment's children: avatar and name.
 */
public class ChildAdapter extends ListDataAdapter<ChildInfo> {

    /**
     * The avatar's edge in dp; it sizes both the cached load (through JGApplication.$.px) and the
     * IOHelper load.
     */
    private static final int AVATAR_DP = 32;

    public ChildAdapter(List<ChildInfo> mData, Context mContext) {
        super(mData, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildInfo child = mData.get(position);
        // convertView is ignored and a new row is inflated on every call. That way a late avatar
        // answer for an old child can only land in a row that is no longer shown.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_popup_child, parent, false);
        TextView name = (TextView) view.findViewById(R.id.childName);
        name.setText(CommonUtil.unicodeEmojiToString(child.getName()));
        showChildImage(child, JGApplication.$.create(view.findViewById(R.id.childHeadIcon)));
        return view;
    }

    /**
     * The cached avatar file when there is one, else the URL asked for by paChildId.
     */
    private void showChildImage(ChildInfo child, final SNElement imageView) {
        final String key = child.getHeaderImage();
        // The cache file is named from the avatar key, so children sharing one header image share
        // one cached file.
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        if (f.exists()) {
            Picasso.with(mContext).load(f).resize(JGApplication.$.px(AVATAR_DP), JGApplication.$.px(AVATAR_DP))
                    .centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
        } else {
            // Only a successful answer draws anything; on failure the ImageView keeps whatever the
            // new row was inflated with.
            Moment.instance(JGApplication.$).reqChildAvatar(child.getPaChildId(), new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()) {
                        // The answer's message is passed to IOHelper along with the key, which is
                        // also the one used for the cache lookup above.
                        IOHelper helper = new IOHelper(result.getMessage(), imageView, key, false, AVATAR_DP);
                        helper.SetImageWithAutoRotatation();
                    }
                }
            });
        }
    }
}
