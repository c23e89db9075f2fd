/*
 * Wraps Play Billing for a game activity. The constructor connects the client and, once setup
 * returns OK, caches in-app and subscription SKU details and replays owned purchases. purchase()
 * loads details on demand and then launches the billing flow. Play answers through
 * onPurchasesUpdated, which consumes consumable items and acknowledges the rest. Outcomes go back
 * to the GameActivity through notifyPayResult as a response code plus a short text from
 * responseMessages, and settled purchases go to the reporter. The cached SKU detail lists, the
 * pending SKU and the saved subscription id in SharedPreferences are shared by the query, purchase
 * and pricing methods.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.GameActivity;

import core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Google Play Billing封装类，提供应用内购买、订阅、查询购买状态等功能。
 */
public class GooglePayBilling extends IapItemCatalog implements PurchasesUpdatedListener {
    /**
     * Receives every pay, restore and subscription notification, and serves as the Context for
     * toasts, the billing flow and the package name.
     */
    private GameActivity activity;
    private BillingClient billingClient;
    private SubscriptionVerifier subscriptionVerifier;
    private AdjustPurchaseReporter purchaseRecorder;
    /**
     * Both detail lists are null until their first query completes, so findSkuDetails and the
     * price getters return null or 0 until then.
     */
    private List<SkuDetails> subsSkuDetails;
    private List<SkuDetails> inAppSkuDetails;
    private final Map<Integer, String> responseMessages = new HashMap<>();
    /**
     * Set just before a billing flow launches. onPurchasesUpdated uses it to name the SKU when an
     * update fails or carries no purchases, and clears it only on that path.
     */
    private String pendingSku;  // 记录当前正在购买的商品SKU

    /**
     * 构造函数：初始化BillingClient、订阅校验器、购买上报器及响应码映射
     */
    public GooglePayBilling(GameActivity activity, String url, String url2, Map<String, String> map) {
        this.activity = activity;
        // 创建BillingClient实例
        this.billingClient = BillingClient.newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build();
        // 启动连接Google Play服务
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {}

            @Override
            public void onBillingSetupFinished(@NotNull BillingResult result) {
                // Preloading runs only after an OK setup. If setup fails, the detail caches stay
                // null until purchase() triggers a load.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 连接成功后预加载商品信息和查询历史购买
                    GooglePayBilling.this.loadInAppDetails(null);
                    GooglePayBilling.this.loadSubsDetails(null);
                    // Replays owned purchases so unacknowledged ones get settled and already
                    // acknowledged ones are announced to the activity again.
                    GooglePayBilling.this.queryAllPurchases();
                }
            }
        });

        // 初始化订阅校验器
        this.subscriptionVerifier = new SubscriptionVerifier(this);
        this.subscriptionVerifier.setVerifyUrl(url);
        this.subscriptionVerifier.verifyPendingPurchases();

        // 初始化购买事件上报器
        this.purchaseRecorder = new AdjustPurchaseReporter(this);
        this.purchaseRecorder.setReportUrl(url2);
        this.purchaseRecorder.setAdjustTokens(map);
        this.purchaseRecorder.resendQueuedReports();

        // BillingResponseCode到结果消息的映射
        responseMessages.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "service_timeout");
        responseMessages.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature_not_supported");
        responseMessages.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "service_disconnected");
        responseMessages.put(BillingClient.BillingResponseCode.OK, "ok");
        responseMessages.put(BillingClient.BillingResponseCode.USER_CANCELED, "user_canceled");
        responseMessages.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "service_unavailable");
        responseMessages.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing_unavailable");
        responseMessages.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
        responseMessages.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "developer_error");
        responseMessages.put(BillingClient.BillingResponseCode.ERROR, "error");
        responseMessages.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "item_already_owned");
        responseMessages.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "item_not_owned");
    }

    /**
     * 获取本地存储中已购买订阅的商品ID
     */
    private String getPurchasedSubsId() {
        // An empty string means no subscription is recorded, which tells restorePurchasedSub to
        // ask Play instead.
        return getPreferences().getString("purchasedSUBSId", "");
    }

    /**
     * 根据BillingResult的响应码获取对应的结果消息
     */
    private String getResponseMessage(int code) {
        // For example, USER_CANCELED yields "user_canceled", while a code missing from the map
        // yields "unknown".
        return responseMessages.containsKey(code) ? responseMessages.get(code) : "unknown";
    }

    /**
     * 获取应用的SharedPreferences，用于持久化数据
     */
    private SharedPreferences getPreferences() {
        // The same preferences file backs both savePurchasedSubsId and getPurchasedSubsId, so the
        // stored id survives restarts.
        return AppContext.getContext().getSharedPreferences("GooglePayV1", Context.MODE_PRIVATE);
    }

    /**
     * 从Purchase中获取第一个SKU（如果有）
     */
    public static String getFirstSku(Purchase purchase) {
        ArrayList<String> skus = purchase.getSkus();
        // Only the first SKU of a purchase is used by every caller in this class. An empty string
        // stands for a purchase with no SKUs and is then passed to isSubscription or isConsumable.
        return (skus == null || skus.isEmpty()) ? "" : skus.get(0);
    }

    /**
     * 根据SKU查找对应的SkuDetails信息（区分订阅和应用内）
     */
    @Nullable
    private SkuDetails findSkuDetails(String sku) {
        // The catalog decides which list is scanned, so a SKU classified under the other type is
        // not found and null is returned. The scan is linear with exact string matching.
        if (isSubscription(sku)) {
            if (subsSkuDetails == null) return null;
            for (SkuDetails details : subsSkuDetails) {
                if (details.getSku().equals(sku)) return details;
            }
        } else {
            if (inAppSkuDetails == null) return null;
            for (SkuDetails details : inAppSkuDetails) {
                if (details.getSku().equals(sku)) return details;
            }
        }
        return null;
    }

    /**
     * 获取已购买的订阅：如果已有记录直接回调，否则查询Google Play历史订阅
     */
    private void restorePurchasedSub(@NotNull Consumer<String> callback) {
        String local = getPurchasedSubsId();
        // Once an id is stored, Play is not queried again, and the stored id is always the one
        // handed to the callback.
        if (!local.isEmpty()) {
            callback.accept(local);
            return;
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                    // If Play reports no subscriptions, the callback gets "" and
                    // openSubscriptionManagement falls back to the general subscriptions page.
                    String firstSku = "";
                    // 遍历已购订阅，获取第一个
                    for (Purchase p : list) {
                        firstSku = getFirstSku(p);
                        GooglePayBilling.this.savePurchasedSubsId(firstSku);
                        // Only the first returned purchase is stored and reported, because the
                        // loop exits after one pass.
                        break;
                    }
                    callback.accept(firstSku);
                }
            }
        );
    }

    /**
     * 处理购买记录：确认或消耗未确认的购买，已确认的购买直接回调结果
     */
    private void processPurchases(List<Purchase> purchases) {
        // Returns without any notification, so an empty query result produces no callback to the
        // activity.
        if (purchases == null || purchases.isEmpty()) return;
        for (Purchase purchase : purchases) {
            // An acknowledged purchase is already settled, so it is only announced again, which
            // lets a restore re-grant items. Non-subscription items are announced on every pass.
            if (purchase.isAcknowledged()) {
                String sku = getFirstSku(purchase);
                if (isSubscription(sku)) {
                    // 已确认的订阅仅在校验器尚未记录时回调
                    if (!subscriptionVerifier.isPurchased()) {
                        activity.notifyPayResult(getFirstSku(purchase), true, BillingClient.BillingResponseCode.OK, getResponseMessage(BillingClient.BillingResponseCode.OK));
                        subscriptionVerifier.onPurchase(purchase);
                    }
                } else {
                    activity.notifyPayResult(getFirstSku(purchase), true, BillingClient.BillingResponseCode.OK, getResponseMessage(BillingClient.BillingResponseCode.OK));
                }
            } else {
                // Settlement is asynchronous, and the pay result for this purchase arrives later
                // from onConsumeResult or onAcknowledgeResult.
                consumeOrAcknowledge(purchase);
            }
        }
    }

    /**
     * 消耗或确认单笔购买：
     * 如果是可消耗商品使用consumeAsync，不可消耗则使用acknowledgePurchase
     */
    private void consumeOrAcknowledge(Purchase purchase) {
        // Consuming settles the purchase and frees the SKU to be bought again. Acknowledging
        // settles it and keeps it owned.
        if (isConsumable(getFirstSku(purchase))) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The Purchase is captured so the callback can report its SKU and pass it to
            // recordPurchase. The returned token is not used.
            billingClient.consumeAsync(consumeParams, (result, token) -> onConsumeResult(purchase, result, token));
        } else {
            AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(ackParams, result -> onAcknowledgeResult(purchase, result));
        }
    }

    /**
     * 私有消耗购买回调：
     * 当消耗成功时弹出提示
     */
    private void onConsumed(BillingResult result, String purchaseToken) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A toast is the only feedback on this path, because consume() never calls
            // notifyPayResult.
            Toast.makeText(activity, "consumed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 消耗所有包含指定SKU的购买
     */
    private void consumeMatchingPurchases(String sku, BillingResult result, List<Purchase> purchases) {
        if (purchases == null) return;
        for (Purchase p : purchases) {
            // This matches the SKU anywhere in the purchase's SKU list, unlike the other paths,
            // which look only at the first SKU.
            if (p.getSkus().contains(sku)) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, (result1, s) -> onConsumed(result1, s));
            }
        }
    }

    /**
     * 私有消耗结果回调：回调购买结果并上报
     */
    private void onConsumeResult(Purchase purchase, BillingResult result, String purchaseToken) {
        // recordPurchase runs only on success, so failed consumptions reach the activity but never
        // reach the reporter.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.notifyPayResult(getFirstSku(purchase), true, BillingClient.BillingResponseCode.OK, getResponseMessage(BillingClient.BillingResponseCode.OK));
            recordPurchase(purchase);
        } else {
            int code = result.getResponseCode();
            activity.notifyPayResult(getFirstSku(purchase), false, code, getResponseMessage(code));
        }
    }

    /**
     * 私有确认购买回调：
     * 如果返回码OK，回调购买成功并上报，订阅交给校验器记录
     */
    private void onAcknowledgeResult(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.notifyPayResult(getFirstSku(purchase), true, BillingClient.BillingResponseCode.OK, getResponseMessage(BillingClient.BillingResponseCode.OK));
            recordPurchase(purchase);
            // A subscription is handed to the verifier only after its acknowledgment succeeds.
            if (isSubscription(getFirstSku(purchase))) {
                subscriptionVerifier.onPurchase(purchase);
            }
        } else {
            int code = result.getResponseCode();
            activity.notifyPayResult(getFirstSku(purchase), false, code, getResponseMessage(code));
        }
    }

    /**
     * 私有查询SKU详情回调：缓存应用内SKU详情
     */
    private void onInAppSkuDetailsLoaded(Runnable runnable, BillingResult result, List<SkuDetails> details) {
        // The list is cached whatever the result code is. Because the loader checks for a
        // non-empty list, an empty result is queried again on the next call, and the runnable
        // still runs, so launchInAppFlow reports payment_invalid if the SKU is still missing.
        inAppSkuDetails = details;
        if (runnable != null) runnable.run();
    }

    /**
     * 私有查询SKU详情回调：缓存订阅SKU详情
     */
    private void onSubsSkuDetailsLoaded(Runnable runnable, BillingResult result, List<SkuDetails> details) {
        subsSkuDetails = details;
        if (runnable != null) runnable.run();
    }

    /**
     * 打开订阅管理链接，可跳转到Google Play指定订阅页面
     */
    private void openSubscriptionManagement(@Nullable String sku) {
        String url;
        // With a SKU, the page is scoped to that subscription and this app's package. Without one,
        // the general subscriptions list opens.
        if (sku == null || sku.isEmpty()) {
            url = "https://play.google.com/store/account/subscriptions";
        } else {
            url = "https://play.google.com/store/account/subscriptions?sku="
                    + sku + "&package=" + activity.getPackageName();
        }
        Sugar.openLink(url);
    }


    /**
     * 私有方法：启动单次购买流程，SKU详情不存在时回调失败
     */
    private void launchInAppFlow(String sku) {
        SkuDetails details = findSkuDetails(sku);
        if (details == null) {
            // The fixed code -1 and the text "payment_invalid" are sent directly rather than
            // through responseMessages.
            activity.notifyPayResult(sku, false, -1, "payment_invalid");
            return;
        }
        // pendingSku is set only once details exist, so a later failure in onPurchasesUpdated is
        // credited to this SKU.
        pendingSku = sku;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        // The returned BillingResult is ignored, and the outcome arrives only through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * 私有方法：启动订阅购买流程，SKU详情不存在时回调失败
     */
    private void launchSubsFlow(String sku) {
        // Same as launchInAppFlow. The two differ only in which loader runs before them in buySubs
        // and buyInApp.
        SkuDetails details = findSkuDetails(sku);
        if (details == null) {
            activity.notifyPayResult(sku, false, -1, "payment_invalid");
            return;
        }
        pendingSku = sku;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * 私有查询回调：应用内购买记录处理
     */
    private void onInAppPurchasesQueried(BillingResult result, List<Purchase> purchases) {
        // The result code is not checked, and whatever list arrives is processed.
        processPurchases(purchases);
    }

    /**
     * 私有查询回调：订阅购买记录处理
     */
    private void onSubsPurchasesQueried(BillingResult result, List<Purchase> purchases) {
        processPurchases(purchases);
    }

    /**
     * 私有方法：处理应用内购买记录并计数
     */
    private void onInAppPurchasesLatched(CountDownLatch latch, BillingResult result, List<Purchase> purchases) {
        processPurchases(purchases);
        // The count goes down only after processing starts, so the latch reaches zero after both
        // lists have been handled. Consume and acknowledge callbacks started inside may still
        // finish later.
        latch.countDown();
    }

    /**
     * 私有方法：处理订阅购买记录并计数
     */
    private void onSubsPurchasesLatched(CountDownLatch latch, BillingResult result, List<Purchase> purchases) {
        processPurchases(purchases);
        latch.countDown();
    }

    /**
     * 私有方法：等待两次查询完成，然后通知恢复完成
     */
    private void awaitAndFinish(CountDownLatch latch) {
        try {
            // Blocks the background thread from restorePurchases, not the caller, until both
            // queries have counted down.
            latch.await();
        } catch (Exception e) {
            Log.e("Sugar", e.getMessage());
        } finally {
            // Runs in finally, so the restore-finished notice is still sent if the wait is
            // interrupted.
            if (activity != null) activity.notifyIapRestoreFinished();
        }
    }
    /**
     * 从Google Play加载应用内商品详情，用于展示价格
     */
    private void loadInAppDetails(@Nullable Runnable runnable) {
        // On a cache hit the runnable runs at once on the calling thread, with no query made.
        if (inAppSkuDetails != null && !inAppSkuDetails.isEmpty()) {
            if (runnable != null) runnable.run();
            return;
        }
        ArrayList<String> skus = getNonSubscriptionItems();
        // With no in-app SKUs in the catalog, the method returns without running the runnable, so
        // a buyInApp call gets no pay result.
        if (skus.isEmpty()) return;

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType("inapp")
                .build();
        // The runnable runs from the query callback, after the list has been cached.
        billingClient.querySkuDetailsAsync(params,
                (result, list) -> onInAppSkuDetailsLoaded(runnable, result, list)
        );
    }

    /**
     * 从Google Play加载订阅商品详情
     */
    private void loadSubsDetails(@Nullable Runnable runnable) {
        if (subsSkuDetails != null && !subsSkuDetails.isEmpty()) {
            if (runnable != null) runnable.run();
            return;
        }
        ArrayList<String> skus = getSubscriptionItems();
        // As with in-app items, an empty subscription catalog means the runnable never runs.
        if (skus.isEmpty()) return;

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType("subs")
                .build();
        billingClient.querySkuDetailsAsync(params,
                (result, list) -> onSubsSkuDetailsLoaded(runnable, result, list)
        );
    }

    /**
     * 启动应用内商品购买流程
     */
    private void buyInApp(String sku) {
        loadInAppDetails(() -> launchInAppFlow(sku));
    }

    /**
     * 启动订阅商品购买流程
     */
    private void buySubs(String sku) {
        loadSubsDetails(() -> launchSubsFlow(sku));
    }

    /**
     * 查询所有已购买历史（应用内 + 订阅）
     */
    private void queryAllPurchases() {
        // 查询应用内购买
        billingClient.queryPurchasesAsync(
                "inapp",
                (result, list) -> onInAppPurchasesQueried(result, list)
        );
        // 查询订阅购买
        billingClient.queryPurchasesAsync(
                "subs",
                (result, list) -> onSubsPurchasesQueried(result, list)
        );
    }

    /**
     * 保存已购买的订阅ID到本地
     */
    private void savePurchasedSubsId(String sku) {
        // apply() writes in the background and replaces any previously saved id.
        getPreferences().edit().putString("purchasedSUBSId", sku).apply();
    }

    /**
     * 购买结算成功后，通过AdjustPurchaseReporter上报购买事件
     */
    private void recordPurchase(Purchase purchase) {
        purchaseRecorder.reportPurchase(purchase);
        SkuDetails details = findSkuDetails(getFirstSku(purchase));
        // details is null if the SKU's list has not loaded yet, and it is passed to
        // trackAdjustRevenue as is.
        purchaseRecorder.trackAdjustRevenue(purchase, details);
    }

    /**
     * Queries owned in-app purchases and consumes every one whose SKU list contains sku. The
     * outcome shows only as a toast.
     */
    @Override
    /**
     * 消耗指定SKU（仅针对应用内商品）
     */
    public void consume(String sku) {
        billingClient.queryPurchasesAsync(
                "inapp",
                (result, list) -> consumeMatchingPurchases(sku, result, list)
        );
    }

    @Override
    /**
     * 返回指定SKU的货币代码
     */
    public String getCurrencyCode(String sku) {
        SkuDetails details = findSkuDetails(sku);
        // Returns null while the SKU's details are not cached or the SKU is unknown to Play.
        if (details == null) return null;
        return details.getPriceCurrencyCode();
    }

    /**
     * 将指定SKU的状态转交给GameActivity
     */
    void setSubscriptionInactive(String sku, boolean inactive) {
        // Forwards the SKU and flag unchanged. This class keeps no subscription state of its own.
        activity.notifySubscriptionExpired(sku, inactive);
    }

    @Override
    /**
     * 返回指定SKU的价格微单位
     */
    public long getPriceMicros(String sku) {
        SkuDetails details = findSkuDetails(sku);
        // Returns 0 when unknown. Otherwise the amount is in millionths of the currency unit, so a
        // price of 0.99 comes back as 990000.
        if (details == null) return 0;
        return details.getPriceAmountMicros();
    }

    @Override
    /**
     * 返回指定SKU的格式化价格
     */
    public String getPrice(String sku) {
        SkuDetails details = findSkuDetails(sku);
        // This is Play's display string for the price, and it is null until details are cached.
        return details == null ? null : details.getPrice();
    }

    @Override
    /**
     * 获取已购买的订阅后打开订阅管理页面
     */
    public void manageSubscriptions() {
        // Uses the saved subscription id if there is one, otherwise the first subscription Play
        // reports, and opens its management page.
        restorePurchasedSub(sku -> openSubscriptionManagement(sku));
    }

    @Override
    /**
     * 购买：启动应用内或订阅购买流程
     */
    public void purchase(String sku) {
        // The catalog's classification decides both the detail list that gets loaded and the flow
        // that gets launched.
        if (isSubscription(sku)) {
            buySubs(sku);
        } else {
            buyInApp(sku);
        }
    }
    /**
     * Runs the same two queries as queryAllPurchases, but counts down a latch of two so
     * notifyIapRestoreFinished fires once after both lists are processed.
     */
    @Override
    /**
     * 查询并处理已有购买，完成后通知恢复结束
     */
    public void restorePurchases() {
        // 两次查询：应用内和订阅
        CountDownLatch latch = new CountDownLatch(2);
        // 查询应用内购买
        billingClient.queryPurchasesAsync(
                "inapp",
                (result, list) -> onInAppPurchasesLatched(latch, result, list)
        );
        // 查询订阅购买
        billingClient.queryPurchasesAsync(
                "subs",
                (result, list) -> onSubsPurchasesLatched(latch, result, list)
        );
        // 后台线程等待两次查询都完成后，通知恢复结束
        new Thread(() -> awaitAndFinish(latch)).start();
    }

    @Override
    /**
     * PurchasesUpdatedListener回调：当Google Play推送购买更新时调用
     */
    public void onPurchasesUpdated(BillingResult result,@Nullable List<Purchase> purchases) {
        // When an OK update arrives with purchases, each one is settled, and pendingSku is left as
        // it is.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // 处理购买结果
            for (Purchase purchase : purchases) {
                consumeOrAcknowledge(purchase);
            }
        }else {
            // A failure that arrives while no pendingSku is set is not reported to the activity.
            if (pendingSku != null) {
                int code = result.getResponseCode();
                activity.notifyPayResult(pendingSku, false, code,getResponseMessage(code));
                // Cleared so that a later failure is not credited to this SKU again.
                pendingSku = null;
            }
        }
    }


}
