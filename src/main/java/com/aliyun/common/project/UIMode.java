/*
 * Lists the modes the UI can run in and parses names into them, falling back to RECORDER.
 */
package com.aliyun.common.project;

public enum UIMode {
    RECORDER, EDITOR, Live, Photo;

    /**
     * 创建一个UI模式，无法识别时返回 RECORDER
     */
    public static UIMode create(String mode) {
        try {
            return UIMode.valueOf(mode);
        }catch (Throwable e) {
        }

        return RECORDER;
    }
}
