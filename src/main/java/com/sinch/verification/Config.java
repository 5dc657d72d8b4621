/*
 * Holds the application key and Android context that each verification is created with. Values are
 * set on the builder, which build() copies into an immutable Config that the package reads through
 * getters.
 */
package com.sinch.verification;

import android.content.Context;

/**
 * What every verification needs: the application key it is authorised with and a context.
 */
public class Config {

    private final String mApplicationKey;
    private final Context mContext;

    private Config(String applicationKey, Context context) {
        mApplicationKey = applicationKey;
        mContext = context;
    }

    String getApplicationKey() {
        return mApplicationKey;
    }

    Context getContext() {
        return mContext;
    }

    public static class Builder {

        private String mApplicationKey;
        private Context mContext;

        /**
         * Package-private, so code outside the package gets a builder only through
         * SinchVerification.config().
         */
        Builder() {
        }

        public Builder applicationKey(String applicationKey) {
            mApplicationKey = applicationKey;
            return this;
        }

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        /**
         * No checks are made: a value never set reaches the Config as null.
         */
        public Config build() {
            return new Config(mApplicationKey, mContext);
        }
    }
}
