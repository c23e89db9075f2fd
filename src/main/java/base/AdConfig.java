package base;

import java.util.Map;

/**
 * Ad unit ids by name, for example "openAd" or "max_interstitial".
 */
public class AdConfig {
    private final Map<String, String> adIds;

    public AdConfig(Map<String, String> adIds) {
        this.adIds = adIds;
    }

    public String getAdId(String key) {
        return adIds.get(key);
    }
}
