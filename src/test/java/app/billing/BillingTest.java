/*
 * Drives MainActivity's GooglePayBilling end to end under Robolectric, with a Mockito
 * BillingClient answering in place of Play and a MockWebServer answering the purchase report and
 * subscription calls. A test sets the fields the mock reads (known details, consume and
 * acknowledge codes, owned purchases) and the path-prefix replies the dispatcher serves. It then
 * checks the call strings that NativeGame.calls() returns and the requests the server received.
 * setUp must run in order: start the server, reset NativeGame and fill its items before the
 * activity starts, then swap the Play client and point the reporter and the verifier at the
 * server.
 */
package app.billing;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.teltano.sugar.GameActivity;
import com.welsalin.picross.color.MainActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nativegame.NativeGame;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import testutil.AppRun;

/** Buying, restoring, consuming, prices, reporting and verifying, from MainActivity's billing. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private MainActivity activity;
    private GooglePayBilling billing;
    private BillingClient client;
    private final MockWebServer server = new MockWebServer();
    /**
     * Consume response code per purchase token; a token not in the map consumes with code 0, which
     * is success.
     */
    private final Map<String, Integer> consumeCodes = new HashMap<>();
    /**
     * Response code every acknowledge receives; 0 is success, and a test sets 8 to make
     * acknowledging fail.
     */
    private int acknowledgeCode = 0;
    /**
     * Purchases the mock returns to an owned-purchases query: a "subs" query gets ownedSubs, any
     * other type gets this list.
     */
    private List<Purchase> ownedInApp = new ArrayList<>();
    private List<Purchase> ownedSubs = new ArrayList<>();
    /**
     * When false, a details query answers with an empty list, so no sku can be bought.
     */
    private boolean skuDetailsKnown = true;
    /**
     * Requests already taken from the server but not yet claimed by request(), kept so a later
     * call for another path can still find them.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * Path prefix to canned reply; concurrent because the server's dispatcher thread reads it
     * while the test thread writes it.
     */
    private final Map<String, MockResponse> replies = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * How many server requests have been moved into requests; compared with the server's own count
     * to tell when a new one has arrived.
     */
    private int taken;

    @Before
    public void setUp() throws Exception {
        server.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The first prefix the path starts with wins, in the map's unspecified iteration
                // order.
                for (Map.Entry<String, MockResponse> reply : replies.entrySet()) {
                    if (request.getPath().startsWith(reply.getKey())) {
                        return reply.getValue();
                    }
                }
                // Paths with no reply get 404, which is what report and validate calls see unless
                // a test adds a reply.
                return new MockResponse().setResponseCode(404);
            }
        });
        NativeGame.reset();
        // Set before the activity starts so billing reads these three items: coins has no type
        // entry and is consumed, noads (type 1) is acknowledged, and vip (type 2) is validated as
        // a subscription, as the tests below expect.
        NativeGame.iapItems = new String[] {"coins", "noads", "vip"};
        NativeGame.iapItemTypes.put("noads", 1);
        NativeGame.iapItemTypes.put("vip", 2);
        // The user token goes out as the session header of subscription validation, checked as
        // "session-1" below.
        NativeGame.userToken = "session-1";
        activity = AppRun.start();
        billing = (GooglePayBilling) AppRun.field(activity, GameActivity.class, "billing");
        // The activity's own billing object is kept but its Play client is replaced, so every Play
        // call reaches the mock built below.
        client = mockPlayStore();
        AppRun.setField(billing, GooglePayBilling.class, "billingClient", client);
        // No test reaches the example servers that MainActivity names.
        ((AdjustPurchaseReporter) AppRun.field(billing, GooglePayBilling.class, "purchaseRecorder")).setReportUrl(server.url("/report").toString());
        ((SubscriptionVerifier) AppRun.field(billing, GooglePayBilling.class, "subscriptionVerifier")).setVerifyUrl(server.url("/v").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a result with only a response code; in Play's codes 0 is OK, 1 user cancelled, 6
     * error and 8 item not owned, the cases the tests use.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Builds a purchased (state 1) Purchase whose order id is "GPA." plus the sku and whose token
     * is "tok-" plus the sku, so coins gives GPA.coins and tok-coins.
     */
    private static Purchase purchase(String sku, boolean acknowledged) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
                .put("purchaseToken", "tok-" + sku).put("purchaseState", 1)
                .put("acknowledged", acknowledged).toString(), "signature");
    }

    /**
     * Every sku gets the same in-app details: price "$0.99", 990000 micros (990000 / 1,000,000 =
     * 0.99) and currency USD.
     */
    private static SkuDetails details(String sku) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", "$0.99").put("price_amount_micros", 990000)
                .put("price_currency_code", "USD").toString());
    }

    // Play's answers, as a mocked BillingClient gives them; nothing here is paid unless a test says so.
    private BillingClient mockPlayStore() {
        BillingClient play = mock(BillingClient.class);
        // A details query answers synchronously with one entry per requested sku, or none when
        // skuDetailsKnown is false, and always with code 0.
        doAnswer(call -> {
            List<SkuDetails> list = new ArrayList<>();
            if (skuDetailsKnown) {
                for (String sku : ((com.android.billingclient.api.SkuDetailsParams) call.getArgument(0)).getSkusList()) {
                    list.add(details(sku));
                }
            }
            ((SkuDetailsResponseListener) call.getArgument(1)).onSkuDetailsResponse(result(0), list);
            return null;
        }).when(play).querySkuDetailsAsync(any(), any());
        doAnswer(call -> {
            // A consume answers with the code stored for its token, default 0, and echoes that
            // token back.
            String token = ((com.android.billingclient.api.ConsumeParams) call.getArgument(0)).getPurchaseToken();
            ((ConsumeResponseListener) call.getArgument(1)).onConsumeResponse(result(consumeCodes.getOrDefault(token, 0)), token);
            return null;
        }).when(play).consumeAsync(any(), any());
        // Every acknowledge answers with the current acknowledgeCode.
        doAnswer(call -> {
            ((AcknowledgePurchaseResponseListener) call.getArgument(1)).onAcknowledgePurchaseResponse(result(acknowledgeCode));
            return null;
        }).when(play).acknowledgePurchase(any(), any());
        // The string-typed query picks its list by product type.
        doAnswer(call -> {
            List<Purchase> owned = "subs".equals(call.getArgument(0)) ? ownedSubs : ownedInApp;
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(result(0), owned);
            return null;
        }).when(play).queryPurchasesAsync(anyString(), any());
        // The QueryPurchasesParams overload always answers with ownedSubs, whatever type the
        // params ask for.
        doAnswer(call -> {
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(result(0), ownedSubs);
            return null;
        }).when(play).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        return play;
    }

    /**
     * Starts the purchase from the game, runs the looper so details load and the flow launches,
     * checks the launch, then feeds Play's answer to the listener as if the user had paid.
     */
    private void buy(String sku, Purchase answer) {
        activity.processPurchase(sku);
        AppRun.idle();
        verify(client).launchBillingFlow(eq(activity), any());
        billing.onPurchasesUpdated(result(0), Collections.singletonList(answer));
    }

    /**
     * Runs the main looper until NativeGame has recorded exactly this call string.
     */
    private void awaitCall(String call) {
        AppRun.idleUntil(() -> NativeGame.calls().contains(call));
    }

    // The next request to the path, with the main looper running meanwhile.
    private RecordedRequest request(String path) throws Exception {
        // Requests taken earlier for other paths are searched first and removed when claimed, so
        // each request is returned only once.
        for (RecordedRequest seen : requests) {
            if (seen.getPath().startsWith(path)) {
                requests.remove(seen);
                return seen;
            }
        }
        // Otherwise wait for one more request than already taken, take it and search again,
        // recursing until one with a matching path arrives.
        AppRun.idleUntil(() -> server.getRequestCount() > taken);
        taken++;
        requests.add(server.takeRequest());
        return request(path);
    }

    /**
     * The reporter's pending reports as a JSON array string in the "iap_reporter" preferences, or
     * null when nothing is queued.
     */
    private String queuedReports() {
        return activity.getSharedPreferences("iap_reporter", Context.MODE_PRIVATE).getString("requests", null);
    }

    /**
     * An unacknowledged consumable is consumed by its token and the game gets success with code 0
     * and "ok".
     */
    @Test
    public void buyingAConsumableConsumesItAndTellsTheGame() throws Exception {
        buy("coins", purchase("coins", false));
        awaitCall("onPayResult(coins, true, 0, ok)");
        verify(client).consumeAsync(argThat(p -> p.getPurchaseToken().equals("tok-coins")), any());
    }

    @Test
    public void buyingFailuresReachTheGame() throws Exception {
        // No details for the sku: the purchase fails at once with -1 and "payment_invalid".
        skuDetailsKnown = false;
        activity.processPurchase("coins");
        awaitCall("onPayResult(coins, false, -1, payment_invalid)");

        skuDetailsKnown = true;
        activity.processPurchase("noads");
        AppRun.idle();
        // A flow that ends with code 1 and no purchases is reported as "user_canceled".
        billing.onPurchasesUpdated(result(1), null);
        awaitCall("onPayResult(noads, false, 1, user_canceled)");

        // A consume answered with 6 turns the purchase into a failure with the same code and
        // "error".
        consumeCodes.put("tok-coins", 6);
        billing.onPurchasesUpdated(result(0), Collections.singletonList(purchase("coins", false)));
        awaitCall("onPayResult(coins, false, 6, error)");

        // An acknowledge answered with 8 fails noads with that code and "item_not_owned".
        acknowledgeCode = 8;
        billing.onPurchasesUpdated(result(0), Collections.singletonList(purchase("noads", false)));
        awaitCall("onPayResult(noads, false, 8, item_not_owned)");
    }

    /**
     * With the billing field set to null, purchase and restore answer the game immediately with a
     * failure and a finish, and every price query gives null or 0.
     */
    @Test
    public void withoutBillingEveryCallAnswersAtOnce() throws Exception {
        AppRun.setField(activity, GameActivity.class, "billing", null);
        activity.processPurchase("coins");
        activity.triggerIapRestore();
        AppRun.idle();
        assertEquals(Arrays.asList("onPayResult(coins, false, -1, payment_invalid)", "onIapRestoreFinish()"), NativeGame.calls());
        assertNull(activity.queryBridgeString("coins"));
        assertNull(activity.queryBridgeValue("coins"));
        assertEquals(0, activity.queryBridgeLong("coins"));
    }

    /**
     * Restore processes the owned in-app and subscription purchases, each reported as a success,
     * before the finish call.
     */
    @Test
    public void restoreProcessesOwnedPurchasesThenFinishes() throws Exception {
        ownedInApp = Collections.singletonList(purchase("coins", false));
        ownedSubs = Collections.singletonList(purchase("vip", true));
        activity.triggerIapRestore();
        awaitCall("onIapRestoreFinish()");
        assertTrue(NativeGame.calls().contains("onPayResult(coins, true, 0, ok)"));
        assertTrue(NativeGame.calls().contains("onPayResult(vip, true, 0, ok)"));

        // Once the verifier has recorded the subscription, it is not reported again.
        NativeGame.calls.clear();
        // With no in-app purchases left and the subscription already recorded, the second restore
        // only finishes.
        ownedInApp = Collections.emptyList();
        activity.triggerIapRestore();
        awaitCall("onIapRestoreFinish()");
        assertEquals(Collections.singletonList("onIapRestoreFinish()"), NativeGame.calls());
    }

    /**
     * Both purchases are owned and already acknowledged, yet forwarding coins must consume
     * tok-coins and leave tok-noads alone.
     */
    @Test
    public void forwardToBillingConsumesOnlyThatSku() throws Exception {
        ownedInApp = Arrays.asList(purchase("coins", true), purchase("noads", true));
        activity.forwardToBilling("coins");
        AppRun.idle();
        verify(client).consumeAsync(argThat(p -> p.getPurchaseToken().equals("tok-coins")), any());
        verify(client, never()).consumeAsync(argThat(p -> p.getPurchaseToken().equals("tok-noads")), any());
    }

    /**
     * With no owned subscription the bare subscription page opens; with vip owned the page url
     * also carries sku and package query parameters.
     */
    @Test
    public void restoreOpensTheSubscriptionPage() throws Exception {
        billing.manageSubscriptions();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", page.getDataString());

        ownedSubs = Collections.singletonList(purchase("vip", true));
        billing.manageSubscriptions();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip&package=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Prices are null until a purchase attempt loads details; then the string is the currency
     * code, the long the micros, the value the formatted price, and an unknown sku gives 0.
     */
    @Test
    public void pricesComeFromTheLoadedDetails() throws Exception {
        assertNull(activity.queryBridgeString("coins"));
        activity.processPurchase("coins");
        AppRun.idle();
        assertEquals("USD", activity.queryBridgeString("coins"));
        assertEquals(990000, activity.queryBridgeLong("coins"));
        assertEquals("$0.99", activity.queryBridgeValue("coins"));
        assertEquals(0, activity.queryBridgeLong("unknown"));
    }

    /**
     * A reply of {"result":false} counts as not accepted, so the report stays queued after it is
     * sent.
     */
    @Test
    public void aPurchaseIsReportedSignedAndLeavesTheQueueOnSuccess() throws Exception {
        replies.put("/report", new MockResponse().setBody("{\"result\":false}"));
        buy("coins", purchase("coins", false));

        RecordedRequest request = request("/report");
        assertEquals("POST", request.getMethod());
        JSONObject report = new JSONObject(request.getBody().readUtf8());
        assertEquals("coins", report.getString("productId"));
        assertEquals("IAP", report.getString("order_type"));
        // The signature covers every key except md5, platform and order_type: values joined in
        // sorted key order with the salt appended, so keys b and a give value(a) + value(b) +
        // salt.
        List<String> keys = new ArrayList<>();
        report.keys().forEachRemaining(keys::add);
        keys.removeAll(Arrays.asList("md5", "platform", "order_type"));
        Collections.sort(keys);
        StringBuilder signed = new StringBuilder();
        for (String key : keys) {
            signed.append(report.getString(key));
        }
        signed.append("YOUR_SIGNING_SALT");
        StringBuilder md5 = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving a 32-character string to
        // compare.
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes())) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), report.getString("md5"));
        // Waits for the queue to be written, then pauses so a late second write would show up
        // before the count of one is checked.
        AppRun.idleUntil(() -> queuedReports() != null);
        Thread.sleep(200);
        assertEquals(1, new JSONArray(queuedReports()).length());

        // The next start sends the queue again; {"result":true} empties it.
        replies.put("/report", new MockResponse().setBody("{\"result\":true}"));
        // The constructor takes the verify url second and the report url third; only the report
        // url is set here, so starting it just resends the queue.
        new GooglePayBilling(activity, "", server.url("/report").toString(), new HashMap<>());
        assertEquals("coins", new JSONObject(request("/report").getBody().readUtf8()).getString("productId"));
        // Acceptance empties the queue, so the preference key disappears.
        AppRun.idleUntil(() -> queuedReports() == null);
    }

    /**
     * Only skus in the Adjust token map send a revenue event; noads is not in it, and as a
     * non-consumable it is not consumed either.
     */
    @Test
    public void theAdjustRevenueEventGoesOutForSkusInTheTokenMap() throws Exception {
        ((AdjustPurchaseReporter) AppRun.field(billing, GooglePayBilling.class, "purchaseRecorder"))
                .setAdjustTokens(Collections.singletonMap("coins", "adj-coins"));
        // Adjust's static methods are mocked only inside this block, so no real event leaves the
        // test.
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            buy("noads", purchase("noads", false));
            awaitCall("onPayResult(noads, true, 0, ok)");
            verify(client, never()).consumeAsync(any(), any());
            adjust.verify(() -> Adjust.trackEvent(any()), never());

            activity.processPurchase("coins");
            AppRun.idle();
            billing.onPurchasesUpdated(result(0), Collections.singletonList(purchase("coins", false)));
            // coins maps to adj-coins; the revenue 0.99 comes from 990000 micros, with USD and
            // order id GPA.coins from the purchase.
            adjust.verify(() -> Adjust.trackEvent(argThat(event -> event.eventToken.equals("adj-coins")
                    && event.revenue == 0.99 && event.currency.equals("USD") && event.orderId.equals("GPA.coins"))));
        }
    }

    @Test
    public void aSubscriptionIsValidatedAndQueriedAtStart() throws Exception {
        // Validation answers 500, yet the game must still get success for vip.
        replies.put("/v/api/purchase/google/subscription/validate", new MockResponse().setResponseCode(500));
        buy("vip", purchase("vip", false));
        awaitCall("onPayResult(vip, true, 0, ok)");
        RecordedRequest validate = request("/v/api/purchase/google/subscription/validate");
        assertEquals("session-1", validate.getHeader("X-SNB-SESSION-TOKEN"));
        assertEquals("tok-vip", new JSONObject(validate.getBody().readUtf8()).getString("purchaseToken"));

        // The failed validation keeps the token: the next start sends it again, then queries.
        replies.put("/v/api/purchase/google/subscription/validate", new MockResponse());
        replies.put("/v/api/purchase/google/subscription/query", new MockResponse().setBody("[{\"subscriptionId\":\"vip\",\"active\":false}]"));
        // Only the verify url is set, so starting it validates the kept token again and then
        // queries the subscription state.
        new GooglePayBilling(activity, server.url("/v").toString().replaceAll("/$", ""), "", new HashMap<>());
        assertEquals("tok-vip", new JSONObject(request("/v/api/purchase/google/subscription/validate").getBody().readUtf8()).getString("purchaseToken"));
        // The query names the subscription in its query string.
        assertEquals("/v/api/purchase/google/subscription/query?subscription=vip", request("/v/api/purchase/google/subscription/query").getPath());
        // "active": false in the query reply reaches the game as expired true.
        awaitCall("setSubscriptionExpired(vip, true)");
        // After a successful validation the kept token is removed from the "iap" preferences.
        AppRun.idleUntil(() -> !activity.getSharedPreferences("iap", Context.MODE_PRIVATE).contains("token"));
        assertFalse(activity.getSharedPreferences("iap", Context.MODE_PRIVATE).contains("token"));
    }
}
