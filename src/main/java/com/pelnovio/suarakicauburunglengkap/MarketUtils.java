package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** Which store the app's store links go to, and opening them. */
class MarketUtils {
    /**
     * Set in a build for a market other than Google Play and Amazon, whose link
     * R.string.other_market_link holds; this app's builds go to Google Play.
     */
    static boolean otherMarket = false;

    /** An Amazon device, whose store is Amazon's. */
    static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The ASIN in the sublink (its asin parameter), empty when there is none. */
    static String extractAsin(String sublink) {
        String asin = Uri.parse(sublink).getQueryParameter("asin");
        return asin != null ? asin : "";
    }

    static boolean isOtherMarket() {
        return otherMarket;
    }

    /** The other market's link for the sublink, empty when the app has none. */
    static String getOtherMarketLink(Context context, String sublink) {
        String link = context.getString(R.string.other_market_link);
        return link.isEmpty() ? "" : link + sublink;
    }

    /** Views uri, or fallbackUri when no activity takes uri. */
    static void openLink(Context context, String uri, String fallbackUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri));
        }
        context.startActivity(intent);
    }
}
