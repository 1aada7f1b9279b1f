// Stand-in for the Aliyun short-video SDK, which can't be had: the flash mode while recording.
package com.aliyun.struct.recorder;

public enum FlashType {
    AUTO
}
