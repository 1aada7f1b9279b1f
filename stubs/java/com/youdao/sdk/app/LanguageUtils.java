// Stand-in for the Youdao translation SDK, which can't be had: looks languages up by the Chinese
// display names the app passes ("中文" Chinese, "英文" English).
package com.youdao.sdk.app;

public class LanguageUtils {

    /**
     * Two names only; the Youdao SDK knows many languages.
     */
    private static final Language[] LANGUAGES = {
            new Language("中文"),
            new Language("英文"),
    };

    /**
     * Returns null for a name that is not known.
     */
    public static Language getLangByName(String name) {
        for (Language language : LANGUAGES) {
            if (language.getName().equals(name)) {
                return language;
            }
        }
        return null;
    }
}
