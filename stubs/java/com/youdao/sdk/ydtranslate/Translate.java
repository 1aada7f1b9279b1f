// Stand-in for the Youdao translation SDK, which can't be had: one translation result.
package com.youdao.sdk.ydtranslate;

import java.util.ArrayList;
import java.util.List;

public class Translate {

    private final List<String> mTranslations;

    public Translate(List<String> translations) {
        mTranslations = new ArrayList<>(translations);
    }

    public List<String> getTranslations() {
        return mTranslations;
    }
}
