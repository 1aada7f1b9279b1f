// Stand-in for the Aliyun short-video SDK, which can't be had: the recording quality level.
package com.aliyun.struct.common;

public enum VideoQuality {
    SSD
}
