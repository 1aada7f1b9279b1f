// Stand-in for the Youdao translation SDK, which can't be had: one translation result.
package com.youdao.sdk.ydtranslate;

import java.util.ArrayList;
import java.util.List;

public class Translate {

    private final String mQuery;
    private final List<String> mTranslations;

    public Translate(String query, List<String> translations) {
        mQuery = query;
        mTranslations = new ArrayList<>(translations);
    }

    public String getQuery() {
        return mQuery;
    }

    public List<String> getTranslations() {
        return mTranslations;
    }
}
