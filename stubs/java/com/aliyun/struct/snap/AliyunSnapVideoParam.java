// Stand-in for the Aliyun short-video SDK, which can't be had: the settings handed to the
// app's recorder screens (TakePhotosActivity, VideoRecorderActivity), built with Builder;
// the screens read none of them, so none is kept.
// Serializable so that it can travel in an Intent.
package com.aliyun.struct.snap;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

import java.io.Serializable;

/**
 * Every setter ignores its argument and returns the same builder, so build gives one empty object
 * per Builder; the SDK's builder keeps these values for its recorder.
 */
public class AliyunSnapVideoParam implements Serializable {
    private AliyunSnapVideoParam() {
    }

    public static class Builder {
        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        public Builder() {
        }

        public Builder setResolutionMode(int resolutionMode) {
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            return this;
        }

        public Builder setRecordMode(int recordMode) {
            return this;
        }

        public Builder setFilterList(String[] filterList) {
            return this;
        }

        public Builder setBeautyLevel(int beautyLevel) {
            return this;
        }

        public Builder setBeautyStatus(boolean beautyStatus) {
            return this;
        }

        public Builder setCameraType(CameraType cameraType) {
            return this;
        }

        public Builder setFlashType(FlashType flashType) {
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            return this;
        }

        public Builder setGop(int gop) {
            return this;
        }

        public Builder setVideoBitrate(int videoBitrate) {
            return this;
        }

        public Builder setMinVideoDuration(int minVideoDuration) {
            return this;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            return this;
        }

        public Builder setCropMode(ScaleMode cropMode) {
            return this;
        }

        public Builder setSortMode(int sortMode) {
            return this;
        }

        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
