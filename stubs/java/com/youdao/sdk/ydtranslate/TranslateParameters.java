// Stand-in for the Youdao translation SDK, which can't be had: what a Translator is set up with.
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

public class TranslateParameters {

    private final String mSource;
    private final Language mFrom;
    private final Language mTo;

    private TranslateParameters(Builder builder) {
        mSource = builder.source;
        mFrom = builder.from;
        mTo = builder.to;
    }

    public String getSource() {
        return mSource;
    }

    public Language getFrom() {
        return mFrom;
    }

    public Language getTo() {
        return mTo;
    }

    public static class Builder {
        private String source;
        private Language from;
        private Language to;

        public Builder() {
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder from(Language from) {
            this.from = from;
            return this;
        }

        public Builder to(Language to) {
            this.to = to;
            return this;
        }

        public TranslateParameters build() {
            return new TranslateParameters(this);
        }
    }
}
