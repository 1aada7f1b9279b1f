// Stand-in for the Youdao translation SDK, which can't be had. The online translation service is
// not rebuilt: a lookup hands the source text back as its own translation, through the listener.
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.util.Collections;

public class Translator {

    private Translator() {
    }

    public static Translator getInstance(TranslateParameters parameters) {
        return new Translator();
    }

    /**
     * Empty input is reported through onError; any other input comes back through onResult.
     */
    public void lookup(String input, String requestId, TranslateListener listener) {
        if (input == null || input.trim().length() == 0) {
            listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, requestId);
            return;
        }
        // The listener is called at once, on the calling thread; the Youdao SDK answers later,
        // after its network request.
        listener.onResult(new Translate(Collections.singletonList(input)), input, requestId);
    }
}
