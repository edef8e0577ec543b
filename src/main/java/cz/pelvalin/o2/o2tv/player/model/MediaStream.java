/*
 * Describes a playable stream in final fields: protocol, type, URIs, name, millisecond timing
 * values, an optional source and request headers. The Factory in Companion builds each StreamType.
 * Its create methods check the required arguments, fix the type and derive durationMs from the
 * times given. The $default helpers and the mask-taking constructor let callers leave out optional
 * arguments, filling in a default for each parameter whose bit is set in the mask.
 */
package cz.pelvalin.o2.o2tv.player.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;

public final class MediaStream implements Serializable {

        public static final Factory Companion = new Factory(null);
    private final StreamSource source;
    private final HashMap<String, String> headers;
    private final String[] uris;
    /**
     * Zero for live streams; the other factories take it from the caller.
     */
    private final long offsetMs;
    /**
     * Null only for VOD; the live, startover and timeshift factories always set both start and end
     * times.
     */
    private final Long endTimeMs;
    private final long durationMs;
    /**
     * Zero unless built by createTimeshift, which also adds both timeshift bounds to the duration.
     */
    private final long timeshiftEndMs;
    private final Protocol protocol;
    private final Long startTimeMs;
    private final String name;
    private final StreamType type;
    private final long timeshiftStartMs;

    /**
     * Kotlin's parameter checks reject a null protocol, type, uris or name; the other reference
     * arguments may be null.
     */
    protected MediaStream(Protocol protocol, StreamType type, String[] uris, String name, long durationMs, long offsetMs, Long startTimeMs, Long endTimeMs, long timeshiftStartMs, long timeshiftEndMs, StreamSource source, HashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(protocol, "protocol");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(uris, "uris");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.protocol = protocol;
        this.type = type;
        this.uris = uris;
        this.name = name;
        this.durationMs = durationMs;
        this.offsetMs = offsetMs;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.timeshiftStartMs = timeshiftStartMs;
        this.timeshiftEndMs = timeshiftEndMs;
        this.source = source;
        this.headers = headers;
    }

    /**
     * A mask bit worth 1 shifted left by n replaces parameter n (counting from zero) with its
     * default: 8 name becomes an empty string, 32 offset becomes 0, 64 and 128 start and end
     * become null, 256 and 512 the timeshift bounds become 0, 1024 source and 2048 headers become
     * null. Protocol, type, uris and duration are always used as passed.
     */
    public /* synthetic */ MediaStream(Protocol protocol, StreamType type, String[] uris, String name, long durationMs, long offsetMs, Long startTimeMs, Long endTimeMs, long timeshiftStartMs, long timeshiftEndMs, StreamSource source, HashMap headers, int mask, DefaultConstructorMarker marker) {
        this(protocol, type, uris, (mask & 8) != 0 ? "" : name, durationMs, (mask & 32) != 0 ? 0 : offsetMs, (mask & 64) != 0 ? null : startTimeMs, (mask & 128) != 0 ? null : endTimeMs, (mask & 256) != 0 ? 0 : timeshiftStartMs, (mask & 512) != 0 ? 0 : timeshiftEndMs, (mask & 1024) != 0 ? null : source, (mask & 2048) != 0 ? null : headers);
    }

    public final StreamSource getSource() {
        return this.source;
    }

    public final long getDuration() {
        return this.durationMs;
    }

    public final long getTimeshiftEndMs() {
        return this.timeshiftEndMs;
    }

    public final Long getEndTimeMs() {
        return this.endTimeMs;
    }

    /**
     * Returns the stored map itself, so a caller's changes are seen through every reference to
     * this stream.
     */
    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public final String getName() {
        return this.name;
    }

    public final Protocol getProtocol() {
        return this.protocol;
    }

    public final long getTimeshiftStartMs() {
        return this.timeshiftStartMs;
    }

    public final long getOffsetMs() {
        return this.offsetMs;
    }

    public final Long getStartTimeMs() {
        return this.startTimeMs;
    }

    public final StreamType getType() {
        return this.type;
    }

    public final String[] getUris() {
        return this.uris;
    }

    /**
     * Holds no state; the shared instance is MediaStream.Companion.
     */
    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Bit 32 defaults the offset to 0, 64 and 128 default the timeshift bounds to 0, and 256
         * and 512 default source and headers to null; the marker is unused.
         */
        public static /* synthetic */ MediaStream createTimeshift$default(Factory factory, Protocol protocol, String[] uris, String name, long startTimeMs, long endTimeMs, long offsetMs, long timeshiftStartMs, long timeshiftEndMs, StreamSource source, HashMap headers, int mask, Object marker) {
            HashMap headersOrDefault = null;
            StreamSource sourceOrDefault = (mask & 256) != 0 ? null : source;
            if ((mask & 512) == 0) {
                headersOrDefault = headers;
            }
            return factory.createTimeshift(protocol, uris, name, startTimeMs, endTimeMs, (mask & 32) != 0 ? 0 : offsetMs, (mask & 64) != 0 ? 0 : timeshiftStartMs, (mask & 128) != 0 ? 0 : timeshiftEndMs, sourceOrDefault, headersOrDefault);
        }

        /**
         * Bit 32 clears source and bit 64 clears headers; everything else passes through.
         */
        public static /* synthetic */ MediaStream createLive$default(Factory factory, Protocol protocol, String[] uris, String name, long startTimeMs, long endTimeMs, StreamSource source, HashMap headers, int mask, Object marker) {
            if ((mask & 32) != 0) {
                source = null;
            }
            if ((mask & 64) != 0) {
                headers = null;
            }
            return factory.createLive(protocol, uris, name, startTimeMs, endTimeMs, source, headers);
        }

        /**
         * Bits 32, 64 and 128 default the offset to 0 and source and headers to null.
         */
        public static /* synthetic */ MediaStream createStartover$default(Factory factory, Protocol protocol, String[] uris, String name, long startTimeMs, long endTimeMs, long offsetMs, StreamSource source, HashMap headers, int mask, Object marker) {
            if ((mask & 32) != 0) {
                offsetMs = 0;
            }
            if ((mask & 64) != 0) {
                source = null;
            }
            if ((mask & 128) != 0) {
                headers = null;
            }
            return factory.createStartover(protocol, uris, name, startTimeMs, endTimeMs, offsetMs, source, headers);
        }

        /**
         * Bit 16 defaults the offset to 0, 32 clears source and 64 clears headers; duration is
         * always required.
         */
        public static /* synthetic */ MediaStream createVod$default(Factory factory, Protocol protocol, String[] uris, String name, long durationMs, long offsetMs, StreamSource source, HashMap headers, int mask, Object marker) {
            if ((mask & 16) != 0) {
                offsetMs = 0;
            }
            if ((mask & 32) != 0) {
                source = null;
            }
            if ((mask & 64) != 0) {
                headers = null;
            }
            return factory.createVod(protocol, uris, name, durationMs, offsetMs, source, headers);
        }

        public final MediaStream createLive(Protocol protocol, String[] uris, String name, long startTimeMs, long endTimeMs, StreamSource source, HashMap<String, String> headers) {
            Intrinsics.checkParameterIsNotNull(protocol, "protocol");
            Intrinsics.checkParameterIsNotNull(uris, "uris");
            Intrinsics.checkParameterIsNotNull(name, "name");
            // Duration is end minus start, so start 1000 and end 4000 give 3000. The offset is
            // fixed at 0, and mask 768 zeroes both timeshift bounds.
            MediaStream mediaStream = new MediaStream(protocol, StreamType.LIVESTREAM, uris, name, endTimeMs - startTimeMs, 0, Long.valueOf(startTimeMs), Long.valueOf(endTimeMs), 0, 0, source, headers, 768, null);
            return mediaStream;
        }

        public final MediaStream createStartover(Protocol protocol, String[] uris, String name, long startTimeMs, long endTimeMs, long offsetMs, StreamSource source, HashMap<String, String> headers) {
            Intrinsics.checkParameterIsNotNull(protocol, "protocol");
            Intrinsics.checkParameterIsNotNull(uris, "uris");
            Intrinsics.checkParameterIsNotNull(name, "name");
            // Like live, but keeps the caller's offset: start 1000, end 4000 and offset 500 give
            // duration 3000 with offset 500.
            MediaStream mediaStream = new MediaStream(protocol, StreamType.STARTOVER, uris, name, endTimeMs - startTimeMs, offsetMs, Long.valueOf(startTimeMs), Long.valueOf(endTimeMs), 0, 0, source, headers, 768, null);
            return mediaStream;
        }

        public final MediaStream createTimeshift(Protocol protocol, String[] uris, String name, long startTimeMs, long endTimeMs, long offsetMs, long timeshiftStartMs, long timeshiftEndMs, StreamSource source, HashMap<String, String> headers) {
            Intrinsics.checkParameterIsNotNull(protocol, "protocol");
            Intrinsics.checkParameterIsNotNull(uris, "uris");
            Intrinsics.checkParameterIsNotNull(name, "name");
            // Widens the window by both timeshift margins. Start 1000, end 4000, timeshiftStart
            // 500 and timeshiftEnd 200 give 500 + 4000 - 1000 + 200 = 3700.
            MediaStream mediaStream = new MediaStream(protocol, StreamType.TIMESHIFT, uris, name, (timeshiftStartMs + endTimeMs) - startTimeMs + timeshiftEndMs, offsetMs, Long.valueOf(startTimeMs), Long.valueOf(endTimeMs), timeshiftStartMs, timeshiftEndMs, source, headers);
            return mediaStream;
        }

        public final MediaStream createVod(Protocol protocol, String[] uris, String name, long durationMs, long offsetMs, StreamSource source, HashMap<String, String> headers) {
            Intrinsics.checkParameterIsNotNull(protocol, "protocol");
            Intrinsics.checkParameterIsNotNull(uris, "uris");
            Intrinsics.checkParameterIsNotNull(name, "name");
            // No start or end time; the duration comes straight from the caller.
            MediaStream mediaStream = new MediaStream(protocol, StreamType.VOD, uris, name, durationMs, offsetMs, null, null, 0, 0, source, headers, 768, null);
            return mediaStream;
        }
    }
}
