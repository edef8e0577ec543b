/*
 * Converts player MediaStream objects for Cast playback and reads their content type from stream
 * headers. toCastMediaData collects the first URI, times scaled by 1000, name, channel key, kind
 * and headers into a MediaData. It maps the kind with toCastMediaType, which switches through the
 * WhenMappings ordinal table.
 */
package cz.o2.o2tv.extensions;

import cz.o2.o2tv.cast.model.MediaData;
import cz.o2.o2tv.cast.model.MediaKind;
import cz.o2.o2tv.core.models.nangu.NanguContentType;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.model.StreamType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.HashMap;

public final class PlayerMediaKt {
    /**
     * Filled once when the class loads: each StreamType ordinal gets a case number from 1 to 4,
     * and any ordinal left unset stays 0.
     */
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            int[] iArr = new int[StreamType.values().length];
            $EnumSwitchMapping$0 = iArr;
            iArr[StreamType.LIVESTREAM.ordinal()] = 1;
            $EnumSwitchMapping$0[StreamType.VOD.ordinal()] = 2;
            $EnumSwitchMapping$0[StreamType.TIMESHIFT.ordinal()] = 3;
            $EnumSwitchMapping$0[StreamType.STARTOVER.ordinal()] = 4;
        }
    }

    public static final NanguContentType contentType(MediaStream $this$contentType) {
        String contentTypeStr;
        Intrinsics.checkParameterIsNotNull($this$contentType, "$this$contentType");
        HashMap extra = $this$contentType.getHeaders();
        // A null header map, a missing "content_type" entry and a null value each give null.
        if (extra == null || (contentTypeStr = (String) extra.get("content_type")) == null) {
            return null;
        }
        Intrinsics.checkExpressionValueIsNotNull(contentTypeStr, "extra?.get(Constants.Str\u2026TENT_TYPE) ?: return null");
        try {
            // valueOf needs the exact constant name, case included; any other text is caught and
            // gives null.
            return NanguContentType.valueOf(contentTypeStr);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public static final MediaData toCastMediaData(MediaStream $this$toCastMediaData) {
        Intrinsics.checkParameterIsNotNull($this$toCastMediaData, "$this$toCastMediaData");
        HashMap<String, String> headers = $this$toCastMediaData.getHeaders();
        HashMap<String, String> channelHeaders;
        // The channel key is read only when the header map holds that key, and is null otherwise.
        String channelKey = headers != null && headers.containsKey("channel_key") && (channelHeaders = $this$toCastMediaData.getHeaders()) != null ? channelHeaders.get("channel_key") : null;
        // Only the first URI is used, and an empty array throws ArrayIndexOutOfBoundsException.
        String str = $this$toCastMediaData.getUris()[0];
        // Duration, start, end and offset are each multiplied by 1000, so 90 becomes 90000; a
        // missing start or end stays null.
        long duration = $this$toCastMediaData.getDuration() * 1000L;
        Number startTimeMs = $this$toCastMediaData.getStartTimeMs();
        Long startPos = startTimeMs != null ? Long.valueOf(startTimeMs.longValue() * 1000L) : null;
        Number endTimeMs = $this$toCastMediaData.getEndTimeMs();
        Long endPos = endTimeMs != null ? Long.valueOf(endTimeMs.longValue() * 1000L) : null;
        Long offsetMs = $this$toCastMediaData.getOffsetMs() * 1000L;
        String name = $this$toCastMediaData.getName();
        MediaKind type = toCastMediaType($this$toCastMediaData.getType());
        HashMap headers2 = $this$toCastMediaData.getHeaders();
        // Missing headers become an empty map, so MediaData never gets null headers.
        if (headers2 == null) {
            headers2 = new HashMap();
        }
        // The bitrate and the bitrate list take their defaults.
        return new MediaData(str, duration, startPos, endPos, offsetMs, name, channelKey, type, -1, new ArrayList<>(), headers2);
    }

    private static final MediaKind toCastMediaType(StreamType $this$toCastMediaType) {
        // A constant with no table entry reads 0 and reaches the throw.
        int i2 = WhenMappings.$EnumSwitchMapping$0[$this$toCastMediaType.ordinal()];
        if (i2 == 1) {
            return MediaKind.LIVESTREAM;
        }
        if (i2 == 2) {
            return MediaKind.VOD;
        }
        if (i2 == 3) {
            return MediaKind.TIMESHIFT;
        }
        if (i2 == 4) {
            return MediaKind.STARTOVER;
        }
        throw new NoWhenBranchMatchedException();
    }
}
