/*
 * Keeps static references to a single audio player, its id and its views: either an animated
 * image, or a play icon with a seek bar. Starting another clip can then reset the previous one.
 * Callers register through init or initMomentPlayer and release through clear or
 * clearAllMeidaPlayer.
 */
package com.dorderia.familyapp.cores.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;

import chat.application.JGApplication;

import com.dorderia.familyapp.R;
import com.sn.controlers.SNImageView;

public class PlayerUtils {

    public static MediaPlayer currPlayer;
    public static ImageView currImage;
    public static String id;

    public static SeekBar currSeekBarSlider;
    public static SNImageView currAudioPlayIcon;

    /**
     * Leaves currSeekBarSlider and currAudioPlayIcon unchanged, so values from an earlier
     * initMomentPlayer remain.
     */
    public static void init(MediaPlayer _currPlayer, ImageView _currImage, String _id){
        currPlayer = _currPlayer;
        currImage = _currImage;
        id = _id;
    }

    public static void initMomentPlayer(MediaPlayer _currPlayer, SNImageView _currPlayIco, SeekBar _currSeekBar, String _id){
        currPlayer = _currPlayer;
        currSeekBarSlider = _currSeekBar;
        currAudioPlayIcon = _currPlayIco;
        id = _id;
    }

    /**
     * _id must be non-null. A different id resets the old player, restores its views and leaves id
     * as it was; the same id only drops references, without touching the player or views.
     */
    public static void clear(String _id){
        if(!_id.equals(id)) {
            if(currPlayer != null) {
                currPlayer.reset();
                currPlayer = null;
            }
            if(currImage != null) {
                currImage.setImageResource(R.drawable.audio_close);
                // The cast relies on the resource just set being an AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) currImage.getDrawable();
                animationDrawable.stop();
                currImage = null;
            }
            if(currAudioPlayIcon != null) {
                currAudioPlayIcon.setImageDrawable(JGApplication.$.getContext().getResources().getDrawable(R.drawable.ico_audio_play));
            }
            if(currSeekBarSlider != null){
                currSeekBarSlider.setProgress(0);
            }
        }else {
            currPlayer = null;
            currImage = null;
            currAudioPlayIcon = null;
            currSeekBarSlider = null;
        }
    }

    /**
     * Ignores id, pauses instead of resetting, and drops the seek bar reference without zeroing
     * its progress.
     */
    public static void clearAllMeidaPlayer(){
        if(currPlayer != null) {
            currPlayer.pause();
            currPlayer = null;
        }
        if(currImage != null) {
            currImage.setImageResource(R.drawable.audio_close);

            AnimationDrawable animationDrawable = (AnimationDrawable) currImage.getDrawable();
            animationDrawable.stop();
            currImage = null;
        }
        if(currAudioPlayIcon != null) {
            currAudioPlayIcon.setImageDrawable(JGApplication.$.getContext().getResources().getDrawable(R.drawable.ico_audio_play));
        }
        if(currSeekBarSlider != null){
            currSeekBarSlider = null;
        }
    }

}
