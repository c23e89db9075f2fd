/*
 * Caches the in-app item ids reported by Sugar and sorts them into subscription and
 * non-subscription lists by the type Sugar gives each SKU.
 */
package app.billing;

import com.teltano.sugar.Sugar;

import java.util.ArrayList;

// 用于统一管理内购商品的引用
public class IapItemCatalog {
	/**
	 * Stays null until the first getAllItems call fills it.
	 */
	private String[] iapItemIds;

	protected String[] getAllItems() {
		if (iapItemIds == null) {
			iapItemIds = Sugar.getIapItems();
		}
		// A null from Sugar becomes an empty array, so callers never see null and Sugar is not
		// asked again.
		if (iapItemIds == null) {
			iapItemIds = new String[0];
		}
		return iapItemIds;
	}

	public boolean isConsumable(String sku) {
		return Sugar.getIapItemType(sku) == 0;
	}

	public boolean isSubscription(String sku) {
		return Sugar.getIapItemType(sku) == 2;
	}

	public ArrayList<String> getNonSubscriptionItems() {
		ArrayList<String> list = new ArrayList<>();
		for (String sku : getAllItems()) {
			// Every type except 2 lands here, including type 0 and any other value.
			if (!isSubscription(sku)) {
				list.add(sku);
			}
		}
		return list;
	}

	public ArrayList<String> getSubscriptionItems() {
		ArrayList<String> list = new ArrayList<>();
		for (String sku : getAllItems()) {
			if (isSubscription(sku)) {
				list.add(sku);
			}
		}
		return list;
	}

	public void restorePurchases() {
		throw null;
	}

	public void consume(String sku) {
		throw null;
	}

	public void purchase(String sku) {
		throw null;
	}

	public void manageSubscriptions() {
		throw null;
	}

	public String getPrice(String sku) {
		throw null;
	}

	public long getPriceMicros(String sku) {
		throw null;
	}

	public String getCurrencyCode(String sku) {
		throw null;
	}
}
