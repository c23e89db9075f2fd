package app.useragent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registrar of the device's own product infos, added to every user agent after the app's.
 */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private final Set<ProductInfo> productInfos = new CopyOnWriteArraySet<>();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public Set<ProductInfo> getProductInfos() {
        return productInfos;
    }
}
