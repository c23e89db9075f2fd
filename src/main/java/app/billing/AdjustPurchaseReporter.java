/*
 * Reports completed in-app purchases in two ways: as Adjust revenue events looked up by SKU, and
 * as signed JSON reports posted to a configurable URL. reportPurchase gathers the purchase fields
 * and then waits for the Google ad id callback. onAdidReady then adds an MD5 signature and the
 * order type, saves the report in the "iap_reporter" preferences queue and posts it. A report
 * leaves the queue only when the server answers with HTTP success and a JSON "result" of true, and
 * resendQueuedReports posts every queued report again.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import core.AppContext;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustPurchaseReporter {
	/**
	 * Used only to decide whether a purchase's first SKU is a subscription, which sets the
	 * "order_type" field.
	 */
	private GooglePayBilling billingHelper;
	/**
	 * Maps a purchase's first SKU to an Adjust event token; while it is null or empty,
	 * trackAdjustRevenue only logs.
	 */
	private Map<String, String> adjustTokens;
	/**
	 * While this is null or empty, sendReport posts nothing and reports simply stay queued.
	 */
	private String reportUrl;
	private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

	AdjustPurchaseReporter(GooglePayBilling billingHelper) {
		this.billingHelper = billingHelper;
	}

	private static void logDebug(String s) {
		// Logging is disabled.
	}

	static void logMessage(String s) {
		AdjustPurchaseReporter.logDebug(s);
	}

	void trackAdjustRevenue(Purchase purchase, SkuDetails skuDetails) {
		// Returns without tracking when the token map is unset, when the SKU has no token, or when
		// skuDetails is null.
		if (adjustTokens == null || adjustTokens.isEmpty()) {
			logDebug("WARNING: Adjust tokens not initialized");
		} else {
			String event = adjustTokens.get(GooglePayBilling.getFirstSku(purchase));
			if (event == null) {
				logDebug("WARNING: Cannot find adjust token for " + GooglePayBilling.getFirstSku(purchase));
				return;
			}
			if (skuDetails == null) {
				logDebug("WARNING: No detail info");
				return;
			}
			AdjustEvent adjustEvent = new AdjustEvent(event);
			// Micros become whole currency units, so 4990000 micros is tracked as 4.99 in the
			// SKU's currency code.
			adjustEvent.setRevenue((double)skuDetails.getPriceAmountMicros() / 1000000.0D, skuDetails.getPriceCurrencyCode());
			adjustEvent.setOrderId(purchase.getOrderId());
			Adjust.trackEvent(adjustEvent);
		}
	}

	@SuppressLint("HardwareIds")
	void reportPurchase(Purchase purchase) {
		final Context context = AppContext.getContext();
		final JSONObject parameters = new JSONObject();
		try {
			parameters.put("uid", "");
			// The time recorded is the device clock when the report is built, not a time read from
			// the Purchase.
			parameters.put("purchaseTime", "" + System.currentTimeMillis());
			parameters.put("packageName", context.getPackageName());
			parameters.put("productId", GooglePayBilling.getFirstSku(purchase));
			parameters.put("orderId", purchase.getOrderId());
			parameters.put("purchaseToken", purchase.getPurchaseToken());
			parameters.put("adid", Adjust.getAdid());
			parameters.put("android_id", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
		} catch (JSONException ignored) {
		}
		// Worked out before the asynchronous ad id call, so the lambda captures a final value.
		final boolean isSubs = billingHelper.isSubscription(GooglePayBilling.getFirstSku(purchase));
		// The ad id arrives later through the callback, and the report continues in onAdidReady.
		Adjust.getGoogleAdId(AppContext.getContext(), adid -> onAdidReady(parameters, isSubs, adid));
	}

	private void onAdidReady(JSONObject parameters, boolean isSubs, String adid) {
		try {
			parameters.put("gps_adid", adid);
			// The signature covers only the keys present at this point, so "platform" and
			// "order_type", which are added after it, are not signed.
			addMd5Signature(parameters);
			parameters.put("platform", "android");
			parameters.put("order_type", isSubs ? "Sub" : "IAP");
			// Queued before sending so the report survives a failed post or a restart; a
			// successful reply removes it again.
			queueReport(parameters);
			sendReport(parameters);
		} catch (JSONException ignored) {
		}
	}

	// Signs the values of the sorted keys plus a salt with MD5.
	private void addMd5Signature(JSONObject parameters) throws JSONException {
		Iterator<String> iter = parameters.keys();
		ArrayList<String> keys = new ArrayList<>();
		while (iter.hasNext()) {
			String key = iter.next();
			keys.add(key);
		}
		// Sorting makes the concatenation independent of JSONObject key order; the values are
		// joined with no separator, in alphabetical key order.
		Collections.sort(keys);
		StringBuilder builder = new StringBuilder();
		for (String k : keys) {
			builder.append(parameters.getString(k));
		}
		builder.append("YOUR_SIGNING_SALT");
		String md5 = md5Hex(builder.toString());
		parameters.put("md5", md5);
	}

	private void queueReport(JSONObject report) {
		// Stored JSON that is missing or cannot be parsed counts as an empty queue, so in that
		// case the stored value is replaced by a one-element array.
		JSONArray reports = loadQueuedReports();
		if(reports == null) {
			reports = new JSONArray();
		}
		reports.put(report);
		getPrefs().edit().putString("requests", reports.toString()).apply();
	}

	private void removeReport(JSONObject report) {
		JSONArray reports = loadQueuedReports();
		if(reports == null) {
			return;
		}
		JSONArray left = new JSONArray();
		try {
			// Entries are matched by their full string form, so every identical copy is dropped;
			// the key is removed once nothing is left.
			String reportStr = report.toString();
			for(int i = 0; i < reports.length(); i++) {
				JSONObject obj = reports.getJSONObject(i);
				if( !reportStr.equals(obj.toString()) ) {
					left.put(obj);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(left.length() > 0) {
			getPrefs().edit().putString("requests", left.toString()).apply();
		} else {
			getPrefs().edit().remove("requests").apply();
		}
	}

	/**
	 * Returns null both when nothing is stored and when the stored string is not a valid JSON
	 * array.
	 */
	private JSONArray loadQueuedReports() {
		JSONArray reports = null;
		final String json = getPrefs().getString("requests", null);
		if (json != null) {
			try {
				reports = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reports;
	}

	private SharedPreferences getPrefs() {
		final Context context = AppContext.getContext();
		return context.getSharedPreferences("iap_reporter", Context.MODE_PRIVATE);
	}

	public void setAdjustTokens(Map<String, String> adjustTokens) {
		this.adjustTokens = adjustTokens;
	}

	public void setReportUrl(String url) {
		this.reportUrl = url;
	}

	private void sendReport(JSONObject report) {
		if (TextUtils.isEmpty(reportUrl)) {
			logDebug("WARNING: report url is missing");
			return;
		}

		// A new client is built for every call, and the request runs asynchronously, so this
		// method returns before any reply.
		final OkHttpClient client = new OkHttpClient.Builder().build();

		final RequestBody body = RequestBody.create(jsonMediaType, report.toString());
		final Request request = new Request.Builder().url(reportUrl).post(body).build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				logMessage("Failed:" + e.toString());
			}

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) {
				logMessage("Success" + response.toString());
				// A non-2xx status, an unreadable body or a missing or false "result" leaves the
				// report queued for resendQueuedReports.
				if(response.isSuccessful()) {
					try {
						JSONObject re = new JSONObject(response.body().string());
						boolean result = re.optBoolean("result");
						if( result ) {
							removeReport(report);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private static String md5Hex (String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] hash = md.digest();
			StringBuilder builder = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff gives the unsigned byte value, and padding keeps two digits,
				// so byte 0x0a becomes "a" and then "0a"; the 16 digest bytes give 32 characters.
				String hex = Integer.toHexString(0xff & b);
				while (hex.length() < 2) {
					hex = String.format("0%s", hex);
				}
				builder.append(hex);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returned only when MD5 is not available, in which case the "md5" field is empty.
		return "";
	}

	public void resendQueuedReports() {
		JSONArray  reports = loadQueuedReports();
		if(reports != null) {
			// Each queued report is posted again, and entries stay until their own success reply,
			// so calling this again while posts are pending sends duplicates.
			for(int i = 0; i < reports.length(); i++) {
				try {
					JSONObject obj = reports.getJSONObject(i);
					sendReport(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
