// Stand-in for the Youdao translation SDK, which can't be had: a language, by its display name
// and code.
package com.youdao.sdk.app;

public class Language {

    private final String mName;
    private final String mCode;

    Language(String name, String code) {
        mName = name;
        mCode = code;
    }

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mName;
    }
}
