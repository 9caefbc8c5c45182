/*
 * Syncs once with an NTP host through a single SNTP exchange, then answers now() from the server
 * time at that sync plus the elapsed-realtime ticks since; now() throws until an initialize()
 * succeeds.
 */
package com.instacart.library.truetime;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Stand-in for TrueTime (com.instacart.library.truetime, not served here): initialize() asks the
 * NTP host once over SNTP (RFC 4330, UDP port 123) and keeps the server time against the device's
 * elapsed-realtime clock; now() answers from that until the process ends, and throws
 * IllegalStateException before a successful initialize(). The system property "truetime.ntp.host", where
 * set, takes the place of the host the app names, so that runs here ask this machine only.
 */
public class TrueTime {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int TIMEOUT_MILLIS = 30_000;
    /**
     * Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
     */
    private static final long OFFSET_1900_TO_1970 = 2_208_988_800L;

    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile long sServerTimeAtSync;
    private static volatile long sElapsedAtSync;
    private static volatile boolean sInitialized;

    private volatile String mNtpHost;

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withNtpHost(String ntpHost) {
        // Where the system property truetime.ntp.host is set, it replaces the host passed in. The
        // TrueTime library does not do this: it always uses the host it is given.
        mNtpHost = System.getProperty("truetime.ntp.host", ntpHost);
        return this;
    }

    public void initialize() throws IOException {
        byte[] buffer = new byte[NTP_PACKET_SIZE];
        // LI 0, version 3, mode 3 (client).
        buffer[0] = 0x1B;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            InetAddress address = InetAddress.getByName(mNtpHost);
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            if ((buffer[0] & 0x7) != 4 && (buffer[0] & 0x7) != 5 || transmitTime == 0) {
                throw new IOException("Invalid NTP response from " + mNtpHost);
            }
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            sServerTimeAtSync = responseTime + clockOffset;
            sElapsedAtSync = responseTicks;
            sInitialized = true;
        }
    }

    public static Date now() {
        if (!sInitialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date(sServerTimeAtSync + (SystemClock.elapsedRealtime() - sElapsedAtSync));
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xFF);
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) (fraction & 0xFF);
            fraction >>= 8;
        }
    }
}
