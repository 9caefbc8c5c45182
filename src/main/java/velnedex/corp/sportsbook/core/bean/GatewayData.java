/*
 * Immutable result holder filled through a mutable Builder: setters fill the code, message,
 * version and data, and build copies them into final fields. Builder fields left unset keep Java
 * defaults, zero for code and version and null for message and data.
 */
package velnedex.corp.sportsbook.core.bean;

import javax.annotation.Nullable;

/**
 * Holds a result code, version, result message and the related data
 * @param <T> Data
 */
public class GatewayData<T> {
    public final int resultCode;
    @Nullable
    public final String resultMessage;
    public final long version;
    @Nullable
    public final T data;

    private GatewayData(Builder<T> builder) {
        resultCode = builder.resultCode;
        resultMessage = builder.resultMessage;
        version = builder.version;
        data = builder.data;
    }

    public static class Builder<T> {
        int resultCode;
        String resultMessage;
        long version;
        T data;

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        public void setData(T data) {
            this.data = data;
        }

        /**
         * Each call makes a new instance; setter calls after build do not change an object already
         * built, though the data reference is shared.
         */
        public GatewayData<T> build() {
            return new GatewayData<>(this);
        }
    }
}
