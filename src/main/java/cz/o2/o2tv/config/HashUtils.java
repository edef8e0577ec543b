/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hexadecimal.
 * md5Hex produces the digest, and toHex turns each byte into two characters taken from the shared
 * HEX_DIGITS table. If the MD5 algorithm is missing, the error is logged and an empty string is
 * returned.
 */
package cz.o2.o2tv.config;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class HashUtils {

    private static final String HEX_DIGITS = "0123456789abcdef";

    public static final MD5Hasher INSTANCE = new MD5Hasher(null);

    public static final String getHexDigits() {
        return HEX_DIGITS;
    }

    public static final class MD5Hasher {
        private final String toHex(byte[] b) {
            // Each byte yields exactly two characters, so the 16-byte MD5 digest gives a
            // 32-character string.
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (byte value : b) {
                // Masking with 255 turns the signed byte into the range 0 to 255. For example,
                // byte -1 becomes 255, whose high and low nibbles are both 15, giving ff.
                int unsigned = value & 255;
                sb.append(HashUtils.getHexDigits().charAt(unsigned >> 4));
                sb.append(HashUtils.getHexDigits().charAt(unsigned & 15));
            }
            String hex = sb.toString();
            return hex;
        }

        public final String md5Hex(String s) {
            Intrinsics.checkParameterIsNotNull(s, "s");

            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] bytes = s.getBytes(Charsets.UTF_8);
                Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
                messageDigest.update(bytes);
                byte[] digest = messageDigest.digest();
                Intrinsics.checkExpressionValueIsNotNull(digest, "messageDigest");
                return this.toHex(digest);
            } catch (NoSuchAlgorithmException e) {
                Log.wtf("HashUtils.md5AsHex() failed", e);
                return "";
            }
        }

        private MD5Hasher() {
        }

        /**
         * Public constructor with an ignored marker, used by the outer class to create its single
         * instance while the no-argument constructor stays private.
         */
        public MD5Hasher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
