/*
 * Opens web pages in a browser custom tab and decides which hosts receive the user's access token
 * as a request header. The open helpers build or take a URL and go through
 * openInCustomTab$default, which supplies a fresh header Bundle. openInCustomTab adds the token
 * only for https URLs whose host passes isAllowedHost or isInternalUrl, and every host check uses
 * hostMatches.
 */
package cz.o2.o2tv.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.config.DomainConfig;
import cz.o2.o2tv.config.UrlBuilder;
import cz.o2.o2tv.config.AppPreferences;
import cz.o2.o2tv.core.models.UserSessionStore;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class UrlOpener {
    public static final UrlOpener INSTANCE = new UrlOpener();

    private UrlOpener() {
    }

    public static void openInCustomTab$default(UrlOpener urlOpener, Context context, String str, Bundle bundle, int i, Object obj) {
        // Bit 4 marks the bundle as defaulted, and every caller here sets it. Each open therefore
        // starts with its own empty Bundle, and a token put in by one call never carries into
        // another.
        if ((i & 4) != 0) {
            bundle = new Bundle();
        }
        urlOpener.openInCustomTab(context, str, bundle);
    }

    public final boolean isInternalUrl(String str) {
        Intrinsics.checkParameterIsNotNull(str, "uri");
        Uri parse = Uri.parse(str);
        Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(uri)");
        String host = parse.getHost();
        // A URL without a host, such as a relative path or a mailto: link, is never internal.
        if (host != null) {
            return hostMatches(host, "devteam.example");
        }
        return false;
    }

    /**
     * A domain that starts with a dot matches only by suffix, so ".x.com" accepts "a.x.com" but
     * not "x.com". Otherwise the host must equal the domain or end with a dot plus it, so "x.com"
     * accepts "a.x.com" but not "myx.com"; the comparison is case-sensitive.
     */
    private static boolean hostMatches(String host, String domain) {
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Returns true at the first DomainConfig domain that matches the host; a hostless URL or no
     * match gives false.
     */
    public final boolean isAllowedHost(String str) {
        boolean z = false;
        Intrinsics.checkParameterIsNotNull(str, "uri");
        Uri parse = Uri.parse(str);
        Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(uri)");
        String host = parse.getHost();
        if (host != null) {
            for (String domain : DomainConfig.INSTANCE.getDomains()) {
                Intrinsics.checkExpressionValueIsNotNull(host, "host");
                if (hostMatches(host, domain)) {
                    return true;
                }
            }
            return z;
        }
        return z;
    }

    /**
     * Works like isAllowedHost but against the caller's set; an empty set or a hostless URL
     * returns false without looking further.
     */
    public final boolean isHostWhitelisted(String str, Set<String> set) {
        Intrinsics.checkParameterIsNotNull(str, "url");
        Intrinsics.checkParameterIsNotNull(set, "whitelistedDomains");
        Uri parse = Uri.parse(str);
        Intrinsics.checkExpressionValueIsNotNull(parse, "Uri.parse(url)");
        String host = parse.getHost();
        boolean z = false;
        if (host == null) {
            return false;
        }
        if ((set instanceof Collection) && set.isEmpty()) {
            return false;
        }
        Iterator<String> it2 = set.iterator();
        while (true) {
            if (it2.hasNext()) {
                String next = it2.next();
                Intrinsics.checkExpressionValueIsNotNull(host, "host");
                if (hostMatches(host, next)) {
                    z = true;
                    break;
                }
            } else {
                break;
            }
        }
        return z;
    }

    public final void openAppStorePage(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        openInCustomTab$default(this, context, "https://play.google.com/store/apps/details?id=YOUR_APP_ID", null, 4, null);
    }

    public final void openUrl(Context context, String str) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(str, "url");
        openInCustomTab$default(this, context, str, null, 4, null);
    }

    public final void openImdbTitle(Context context, String str) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(str, "id");
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.imdb.com/title/");
        sb.append(str);
        openInCustomTab$default(this, context, sb.toString(), null, 4, null);
    }

    public final void openSupportPage(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // When UrlBuilder returns null for the stored upsell URL, nothing is opened and no error
        // is shown.
        String buildLoggedInUrl = UrlBuilder.INSTANCE.buildLoggedInUrl(AppPreferences.UpsellUrls.INSTANCE.getUpsellUrl());
        if (buildLoggedInUrl != null) {
            openInCustomTab$default(INSTANCE, context, buildLoggedInUrl, null, 4, null);
        }
    }

    /**
     * The caller's bundle is changed in place: it gains the token when the check passes. It is
     * then attached under com.android.browser.headers so the browser sends its entries as request
     * headers.
     */
    public final void openInCustomTab(Context context, String str, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(str, "url");
        Intrinsics.checkParameterIsNotNull(bundle, "customHeaders");
        String str2 = "com.android.browser.headers";
        try {
            // the access token is only sent to trusted hosts
            if ("https".equalsIgnoreCase(Uri.parse(str).getScheme()) && (isAllowedHost(str) || isInternalUrl(str))) {
                bundle.putString("X-O2TV-Access-Token", UserSessionStore.INSTANCE.getAccessToken());
            }
            CustomTabsIntent build = new CustomTabsIntent.Builder().setToolbarColor(ContextCompat.getColor(context, R.color.primary)).build();
            build.intent.putExtra(str2, bundle);
            build.launchUrl(context, Uri.parse(str));
        } catch (Exception unused) {
            String string = L.getString("error.function.not.supported");
            if (string != null) {
                Intrinsics.checkExpressionValueIsNotNull(string, "it");
                Toast makeText = Toast.makeText(context, string, 0);
                makeText.show();
                Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(\u2026         show()\n        }");
            }
        }
    }
}
