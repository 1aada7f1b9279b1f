// Stand-in for the Aliyun short-video SDK, which can't be had: how a recording is cropped to its
// frame (PS: pad and scale).
package com.aliyun.struct.common;

public enum ScaleMode {
    PS
}
