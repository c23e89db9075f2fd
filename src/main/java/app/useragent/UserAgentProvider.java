/*
 * Supplies a user-agent string as a Firebase component. The factory receives every registered
 * ProductInfo and formats them once as space-separated "name/version" pairs. getUserAgent then
 * appends the DeviceInfo entries, formatted the same way, on each call; for example, a 1.0 and b 2
 * give "a/1.0 b/2".
 */
package app.useragent;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class UserAgentProvider implements UserAgent {
    private final String baseUserAgent;
    private final DeviceInfo deviceInfo;

    public static Component<UserAgent> provider() {
        return Component.builder(UserAgent.class)
            .add(Dependency.setOf(ProductInfo.class))
            .factory(container -> create(container))
            .build();
    }

    private static UserAgent create(ComponentContainer container) {
        return new UserAgentProvider(container.setOf(ProductInfo.class), DeviceInfo.getInstance());
    }

    UserAgentProvider(final Set<ProductInfo> productInfos, final DeviceInfo deviceInfo) {
        this.baseUserAgent = buildAgentList(productInfos);
        this.deviceInfo = deviceInfo;
    }

    /**
     * A space goes in only when another item follows, so there is no trailing space and an empty
     * set gives ""; the Set's iteration order decides the order of the pairs.
     */
    private static String buildAgentList(final Set<ProductInfo> productInfos) {

        final StringBuilder appAgentPartBuilder = new StringBuilder();
        final Iterator<ProductInfo> items = productInfos.iterator();
        while (items.hasNext()) {
            final ProductInfo productInfo = items.next();
            appAgentPartBuilder.append(productInfo.getName());
            appAgentPartBuilder.append('/');
            appAgentPartBuilder.append(productInfo.getVersion());
            if (items.hasNext()) {
                appAgentPartBuilder.append(' ');
            }
        }

        return appAgentPartBuilder.toString();
    }

    @Override
    public String getUserAgent() {

        // Device entries are read again on each call, and when there are none the base string is
        // returned alone, without a trailing space.
        if (deviceInfo.getProductInfos().isEmpty()) {
            return baseUserAgent;
        } else {
            return baseUserAgent + " " + buildAgentList(deviceInfo.getProductInfos());
        }
    }
}
