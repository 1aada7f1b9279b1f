/*
 * Draws each skill as a row of item_skill: the name and, below it, the description, both decoded
 * by CommonUtil.unicodeEmojiToString. A recycled row is reused, and every field is set again on
 * each call.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Skill;
import com.utils.CommonUtil;

import java.util.List;

/**
 * Rows of the skills popup: each skill's name over its description.
 */
public class SkillAdapter extends ListDataAdapter<Skill> {

    public SkillAdapter(List<Skill> mData, Context mContext) {
        super(mData, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Skill skill = mData.get(position);
        // On a recycled row both the text and the visibility of the description are set again
        // below, so no skill's text or visibility is left over from the row's previous skill.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_skill, parent, false);
        TextView name = (TextView) view.findViewById(R.id.skillName);
        TextView description = (TextView) view.findViewById(R.id.skillDescription);
        name.setText(CommonUtil.unicodeEmojiToString(skill.getSkillName()));
        String desc = skill.getSkillDescription();
        // A null description becomes "" rather than being decoded, and a null or empty one also
        // hides the TextView.
        description.setText(desc == null ? "" : CommonUtil.unicodeEmojiToString(desc));
        description.setVisibility(desc == null || desc.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
