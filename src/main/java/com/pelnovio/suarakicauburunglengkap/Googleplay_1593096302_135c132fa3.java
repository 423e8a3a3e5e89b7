/*
 * Opens the store page named by a string resource in whichever market the build targets. Amazon
 * builds need an ASIN pulled from the sublink and show a toast when there is none. Other markets
 * open only a non-empty mapped link, with no message otherwise.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1593096302_135c132fa3 {
	public void runIntent(Context context) {
		String sublink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1593096302_135c132fa3_sublink);
		
		if (MarketUtils.isAmazon()) {
			String asin = MarketUtils.extractAsin(sublink);
			if (asin.length() > 0) {
				MarketUtils.openLink(context, "amzn://apps/" + asin, "http://www.amazon.com/gp/mas/dl/" + asin);
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketUtils.isOtherMarket()) {
			String path = MarketUtils.getOtherMarketLink(context, sublink);
			if (path != null && !path.equals("")) {
				MarketUtils.openLink(context, path, path);
			}
		}
		else {
			String androidMarketScheme = "market://";
			String androidWebScheme = "http://play.google.com/store/";

			if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
				androidWebScheme = "http://play.google.com/store/apps/";
			}
			else if (sublink.startsWith("dev?")) {
				androidWebScheme = "https://play.google.com/store/apps/";
			}

			MarketUtils.openLink(context, androidMarketScheme + sublink, androidWebScheme + sublink);
		}
	}
}
