/*
 * An eagerly created singleton holding one shared playing flag: setIsPlaying overwrites it,
 * getIsPlaying reads it, and it starts as false.
 */
package com.dorderia.familyapp.managers.app.impls;

public class AudioPlayManager {
    private static Boolean isPlaying= false;
    private static final AudioPlayManager  instance = new AudioPlayManager();
    private  AudioPlayManager (){}
    public static AudioPlayManager getInstance() {
        return instance;
    }
    public  void setIsPlaying(Boolean IsPlaying){
          isPlaying= IsPlaying;
    }
    public Boolean getIsPlaying(){
        return isPlaying;
    }
}
