/*
 * Holds the host and port of the conference server and of a STUN server as immutable values,
 * filled by a builder that reads each one from a string resource of the given context. Ports are
 * parsed from their string. The built object copies the builder's fields once, so later setter
 * calls never reach an environment already built.
 */
package calvofen.com.sdk.audio;

import android.content.Context;

/**
 * The server and STUN settings, read from string resources.
 */
public class MessagingEnvironment {
    private final String mServerHost;
    private final int mServerPort;
    private final String mStunHost;
    private final int mStunPort;

    private MessagingEnvironment(Builder builder) {
        mServerHost = builder.mServerHost;
        mServerPort = builder.mServerPort;
        mStunHost = builder.mStunHost;
        mStunPort = builder.mStunPort;
    }

    public String getServerHost() {
        return mServerHost;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public String getStunHost() {
        return mStunHost;
    }

    public int getStunPort() {
        return mStunPort;
    }

    public static class Builder {
        private final Context mContext;
        private String mServerHost;
        private int mServerPort;
        private String mStunHost;
        private int mStunPort;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setServerHost(int resource) {
            mServerHost = mContext.getString(resource);
            return this;
        }

        public Builder setServerPort(int resource) {
            // The resource must hold a plain decimal number, since Integer.parseInt throws
            // NumberFormatException otherwise; for example, "8080" gives 8080.
            mServerPort = Integer.parseInt(mContext.getString(resource));
            return this;
        }

        public Builder setStunHost(int resource) {
            mStunHost = mContext.getString(resource);
            return this;
        }

        public Builder setStunPort(int resource) {
            mStunPort = Integer.parseInt(mContext.getString(resource));
            return this;
        }

        /**
         * Fields never set stay null for hosts and 0 for ports.
         */
        public MessagingEnvironment build() {
            return new MessagingEnvironment(this);
        }
    }
}
