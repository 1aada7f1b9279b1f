// Stand-in for the Youdao translation SDK, which can't be had: why a lookup failed.
package com.youdao.sdk.ydtranslate;

public enum TranslateErrorCode {
    /** The text to translate was empty. */
    INPUT_PARAM_ILLEGAL
}
