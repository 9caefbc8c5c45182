/*
 * Bundles the shared data-layer services into one immutable holder that is assembled through the
 * nested Builder. Callers chain the Builder's setters, each of which stores one dependency and
 * returns the same Builder, then call build(). build() fills in a DbManager and an
 * OkHttpClientImpl when no database or HTTP client was given, then hands the Builder to the
 * private constructor. Every other dependency left unset stays null in the resulting DataSources.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.IClientUtils;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.bet_browser.INetworkTime;
import velnedex.corp.sportsbook.core.login.base.AutoLogin;
import velnedex.corp.sportsbook.core.login.base.FingerprintIdentifier;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.network.http.HttpClient;
import velnedex.corp.sportsbook.core.network.http.OkHttpClientImpl;
import velnedex.corp.sportsbook.core.web.ICookieManager;

public class DataSources {

    public final IDb mDataBase;
    public final IRamCache mRamCache;
    public final HttpClient mHTTPClient;
    public final IConnectivityManager mConnectionManager;
    public final ICookieManager mCookieManager;
    public final IResourcesProvider mResourcesProvider;
    public final FingerprintIdentifier mFingerprintIdentifier;
    public final AutoLogin mAutologin;
    public final INetworkTime mNetworkTime;
    public final IClientUtils mClientUtils;

    /**
     * Private so that instances come only from Builder.build(), which has already applied the
     * database and HTTP client defaults; the constructor just copies each Builder field into the
     * matching public final field.
     */
    private DataSources(Builder builder) {
        mDataBase = builder.dbManager;
        mRamCache = builder.ramCache;
        mHTTPClient = builder.httpClient;
        mConnectionManager = builder.connectionManager;
        mCookieManager = builder.cookieManager;
        mResourcesProvider = builder.resourcesProvider;
        mFingerprintIdentifier = builder.fingerprintIdentifier;
        mAutologin = builder.autologin;
        mNetworkTime = builder.networkTime;
        mClientUtils = builder.clientUtils;
    }

    /**
     * Mutable staging area for the dependencies: setters may be called in any order and repeated,
     * the last value wins, and nothing is checked until build().
     */
    public static class Builder {
        private IDb dbManager;
        private IRamCache ramCache;
        private HttpClient httpClient;
        private IConnectivityManager connectionManager;
        private ICookieManager cookieManager;
        private IResourcesProvider resourcesProvider;
        private FingerprintIdentifier fingerprintIdentifier;
        private AutoLogin autologin;
        private INetworkTime networkTime;
        private IClientUtils clientUtils;

        public Builder setDbManager(IDb dbManager) {
            this.dbManager = dbManager;
            return this;
        }

        public Builder setRamCache(IRamCache ramCache) {
            this.ramCache = ramCache;
            return this;
        }

        public Builder setConnectivityManager(IConnectivityManager connectionManager) {
            this.connectionManager = connectionManager;
            return this;
        }

        public Builder setCookieManager(ICookieManager cookieManager) {
            this.cookieManager = cookieManager;
            return this;
        }

        public Builder setResourcesProvider(IResourcesProvider resourcesProvider) {
            this.resourcesProvider = resourcesProvider;
            return this;
        }

        public Builder setFingerprintIdentifier(FingerprintIdentifier fingerprintIdentifier) {
            this.fingerprintIdentifier = fingerprintIdentifier;
            return this;
        }

        public Builder setAutologin(AutoLogin autologin) {
            this.autologin = autologin;
            return this;
        }

        public Builder setNetworkTime(INetworkTime networkTime) {
            this.networkTime = networkTime;
            return this;
        }

        public Builder setClientUtils(IClientUtils clientUtils) {
            this.clientUtils = clientUtils;
            return this;
        }

        public Builder setHttpClient(HttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        /**
         * Defaults are written back into the Builder's own fields, so calling build() again on the
         * same Builder reuses the same DbManager and OkHttpClientImpl instances instead of
         * creating new ones. The HTTP client default is constructed with 30L, and no other field
         * gets a default.
         */
        public DataSources build() {
            if (dbManager == null) {
                dbManager = new DbManager();
            }

            if (httpClient == null) {
                httpClient = new OkHttpClientImpl(30L);
            }
            return new DataSources(this);
        }
    }
}
