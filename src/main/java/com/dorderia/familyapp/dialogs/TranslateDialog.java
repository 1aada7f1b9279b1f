/*
 * Shows a bubble-style popup holding one line of text, built on BubbleDialog. The constructor sets
 * a semi-transparent bubble, inflates R.layout.tv_translate and wires a click on its TextView to
 * this dialog. Callers fill the text with setText and register an OnClickCustomButtonListener. A
 * tap on the text reaches onClick, which forwards it to that listener if one is set.
 */
package com.dorderia.familyapp.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * android 翻译效果Dialog
 */
public class TranslateDialog extends BubbleDialog implements View.OnClickListener {
    private ViewHolder mViewHolder;
    private OnClickCustomButtonListener mListener;

    public TranslateDialog(Context context) {
        super(context);
        BubbleLayout bl = new BubbleLayout(getContext());
        // The string is parsed as ARGB, so the leading 0x80 alpha makes the bubble roughly half
        // transparent.
        int maskColor= Color.parseColor("#80262728");
        bl.setBubbleColor(maskColor );
        calBar(true);
        setBubbleLayout(bl);
        setTransParentBackground();
        setPosition(Position.TOP);
        View rootView = LayoutInflater.from(context).inflate(R.layout.tv_translate, null);
        mViewHolder = new ViewHolder(rootView);
        addContentView(rootView);
        mViewHolder.tv.setOnClickListener(this);
    }

    public void setText(String text) {
        mViewHolder.tv.setText(text);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps on the text are ignored.
        if (mListener!=null){
            mListener.onClick();
        }
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        TextView tv;

        public ViewHolder(View rootView) {
            // The inflated layout must contain a TextView with id translate; otherwise tv is null
            // and setText throws.
            tv = (TextView) rootView.findViewById(R.id.translate);
        }
    }

    /**
     * custom onclick button listener
     */
    public interface OnClickCustomButtonListener {
        void onClick();
    }

    /**
     * set click listener
     */
    public void setClickListener(OnClickCustomButtonListener listener) {
        this.mListener = listener;
    }
}
