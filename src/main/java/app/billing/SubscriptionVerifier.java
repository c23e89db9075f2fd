/*
 * Checks Google Play subscriptions against a verify server. onPurchase stores the SKU and purchase
 * token in the "iap" preferences, sets the purchased flag and posts them to the validate endpoint.
 * The stored token is cleared only after a 2xx reply, so verifyPendingPurchases can send it again
 * later. verifyPendingPurchases also asks the query endpoint which subscription SKUs are active
 * and passes each answer to the billing helper. Both requests carry Sugar's user token in a
 * session header, and verifyPendingPurchases does nothing until setVerifyUrl supplies a non-empty
 * URL.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.teltano.sugar.Sugar;

import core.AppContext;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionVerifier {
	private GooglePayBilling billingHelper;
	/**
	 * Base URL; the validate and query endpoint paths are appended to it.
	 */
	private String verifyUrl;
	private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

	SubscriptionVerifier(GooglePayBilling billingHelper) {
		this.billingHelper = billingHelper;
	}

	private static void logDebug(String s) {
		// Logging is disabled.
	}

	static void logMessage(String s) {
		SubscriptionVerifier.logDebug(s);
	}

	void verifyPendingPurchases() {
		if(TextUtils.isEmpty(verifyUrl) ) {
			logDebug("Verify Server was not configured");
			return;
		}
		// Both calls are asynchronous, so their replies can arrive in either order.
		validateStoredToken();
		queryActiveSubscriptions();
	}

	boolean isPurchased() {
		// Only saveToken sets this flag, and clearStoredToken leaves it alone, so it stays true
		// after a successful validation.
		return getPrefs().getBoolean("purchased", false);
	}

	private SharedPreferences getPrefs() {
		final Context context = AppContext.getContext();
		return context.getSharedPreferences("iap", Context.MODE_PRIVATE);
	}

	public void setVerifyUrl(String url) {
		this.verifyUrl = url;
	}

	private JSONObject loadStoredToken() {
		JSONObject obj = null;
		final String json = getPrefs().getString("token", null);
		if (json != null) {
			try {
				obj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	private void clearStoredToken() {
		getPrefs().edit().remove("token").apply();
	}

	private void saveToken(JSONObject token) {
		getPrefs().edit().putString("token", token.toString()).putBoolean("purchased", true).apply();
	}

	private void validateStoredToken() {
		JSONObject token = loadStoredToken();
		if( token != null ) {
			sendValidation(token);
		}
	}

	void onPurchase(Purchase purchase) {
		final JSONObject parameters = new JSONObject();
		// A JSON failure is ignored, so whatever fields were added are still saved and sent.
		try {
			parameters.put("subscriptionId", GooglePayBilling.getFirstSku(purchase));
			parameters.put("purchaseToken", purchase.getPurchaseToken());
		} catch (Exception ignored) { }
		// Saved before sending, so a failed request leaves the token for the next
		// verifyPendingPurchases.
		saveToken(parameters);
		sendValidation(parameters);
	}

	private void sendValidation(JSONObject report) {
		final OkHttpClient client = new OkHttpClient.Builder().build();

		final RequestBody body = RequestBody.create(jsonMediaType, report.toString());
		final Request request = new Request.Builder()
			.url(verifyUrl + "/api/purchase/google/subscription/validate")
			.addHeader("X-SNB-SESSION-TOKEN", Sugar.getUserToken())
			.post(body).build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				logMessage("Failed:" + e.toString());
			}

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) {
				logMessage("Success" + response.toString());
				// Any 2xx status clears the stored token; the response body is not read.
				if(response.isSuccessful()) {
					clearStoredToken();
				}
			}
		});
	}

	private void queryActiveSubscriptions() {
		ArrayList<String> subscriptions = billingHelper.getSubscriptionItems();
		// Skipped when there are no subscription SKUs, no recorded purchase or no user token.
		if (subscriptions.isEmpty()) { return; }
		if (!isPurchased()) { return; }
		if (TextUtils.isEmpty(Sugar.getUserToken())) { return; }

		// The SKUs are joined with commas into one query value, so ["a","b"] is sent as
		// subscription=a,b.
		final String subscriptionsList = TextUtils.join(",", subscriptions);
		OkHttpClient client = new OkHttpClient.Builder().build();

		Request request = new Request.Builder()
			.url(verifyUrl + "/api/purchase/google/subscription/query?subscription=" + subscriptionsList)
			.addHeader("X-SNB-SESSION-TOKEN", Sugar.getUserToken())
			.build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e) {
				logMessage("Failed:" + e.toString());
			}

			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) {
				try {
					ResponseBody body = response.body();
					if (body == null) { return; }
					String jsonString = body.string();
					logMessage("verify result:" + jsonString);
					JSONArray jsonArray = new JSONArray(jsonString);
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String subscriptionId = jsonObject.optString("subscriptionId");
						// A missing "active" field reads as false, which marks the SKU inactive,
						// and a missing "subscriptionId" becomes the empty string.
						boolean notActive = !jsonObject.optBoolean("active");
						billingHelper.setSubscriptionInactive(subscriptionId, notActive);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
