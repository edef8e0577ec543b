/*
 * Extracts a link from an Android Intent into a scheme, a path and query parameters.
 * Deeplink.Companion.parseIntent reads the intent's data URI, or, when that is absent, a String
 * extra named link. It accepts only the o2tv and https schemes, and any other scheme, a missing
 * path or a parse failure returns null. The resulting Deeplink is Serializable and is exposed only
 * through getters.
 */
package cz.o2.o2tv.core.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Deeplink implements Serializable {
    /**
     * Shared parser instance; it holds no state, so one instance serves all callers.
     */
    public static final Parser Companion = new Parser(null);
    private final String path;
    private final Map<String, String> queryParameters;
    private final String scheme;

    public static final class Parser {
        private Parser() {
        }

        public Parser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds a fresh HashMap with one entry per distinct parameter name, using the value
         * Uri.getQueryParameter returns for it, which is the first value when a name repeats;
         * names whose lookup gives null are left out.
         */
        private final Map<String, String> parseQueryParameters(Uri uri) {
            HashMap hashMap = new HashMap();
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            Intrinsics.checkExpressionValueIsNotNull(queryParameterNames, "queryParamNames");
            for (String paramName : queryParameterNames) {
                String queryParameter = uri.getQueryParameter(paramName);
                if (queryParameter != null) {
                    Intrinsics.checkExpressionValueIsNotNull(paramName, "paramName");
                    Intrinsics.checkExpressionValueIsNotNull(queryParameter, "paramValue");
                    hashMap.put(paramName, queryParameter);
                }
            }
            return hashMap;
        }

        /**
         * The data URI wins over the link extra; the extra is read only when getData() is null and
         * extras exist.
         */
        public final Deeplink parseIntent(Intent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            Uri data = intent.getData();
            // Fall back to a link passed in the extras when the intent carries no data URI
            if (data == null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (extras.get("link") != null) {
                    try {
                        Bundle linkExtras = intent.getExtras();
                        if (linkExtras != null) {
                            Object obj = linkExtras.get("link");
                            // A link extra that is not a String is turned into null before
                            // parsing; any exception thrown while parsing is caught and leaves
                            // data null, so the method then returns null.
                            if (!(obj instanceof String)) {
                                obj = null;
                            }
                            data = Uri.parse((String) obj);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } catch (Exception unused) {
                        data = null;
                    }
                }
            }
            // The scheme comparison is case-sensitive, so "O2TV" does not match. A matching URI
            // whose path is null returns null.
            if (data != null && Intrinsics.areEqual("o2tv", data.getScheme())) {
                String scheme = data.getScheme();
                if (scheme == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(scheme, "uri.scheme!!");
                String path = data.getPath();
                if (path != null) {
                    Intrinsics.checkExpressionValueIsNotNull(path, "uri.path!!");
                    return new Deeplink(scheme, path, parseQueryParameters(data), null);
                }
                return null;
            } else if (data == null || !Intrinsics.areEqual("https", data.getScheme())) {
                return null;
            } else {
                // Same construction as the o2tv branch, keeping the scheme as https.
                String httpsScheme = data.getScheme();
                if (httpsScheme == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(httpsScheme, "uri.scheme!!");
                String httpsPath = data.getPath();
                if (httpsPath != null) {
                    Intrinsics.checkExpressionValueIsNotNull(httpsPath, "uri.path!!");
                    return new Deeplink(httpsScheme, httpsPath, parseQueryParameters(data), null);
                }
                return null;
            }
        }
    }

    /**
     * Stores the map as given; when built by the parser it is the fresh HashMap from
     * parseQueryParameters.
     */
    private Deeplink(String scheme, String path, Map<String, String> queryParameters) {
        this.scheme = scheme;
        this.path = path;
        this.queryParameters = queryParameters;
    }

    /**
     * Marker constructor through which the nested Parser creates instances.
     */
    public Deeplink(String scheme, String path, Map queryParameters, DefaultConstructorMarker marker) {
        this(scheme, path, queryParameters);
    }

    public final String getPath() {
        return this.path;
    }

    public final Map<String, String> getQueryParameters() {
        return this.queryParameters;
    }

    public final String getScheme() {
        return this.scheme;
    }
}
