// Stand-in for the Aliyun short-video SDK, which can't be had: which camera records.
package com.aliyun.struct.recorder;

public enum CameraType {
    BACK
}
