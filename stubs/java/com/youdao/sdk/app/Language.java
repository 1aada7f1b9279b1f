// Stand-in for the Youdao translation SDK, which can't be had: a language, by its display name.
package com.youdao.sdk.app;

public class Language {

    private final String mName;

    Language(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
