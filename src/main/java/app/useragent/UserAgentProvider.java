package app.useragent;

import java.util.Iterator;
import java.util.Set;

import v4.Component;
import v4.ComponentContainer;
import v4.Dependency;

public class UserAgentProvider implements UserAgent {
    private final String baseUserAgent;
    private final DeviceInfo deviceInfo;

    public static Component<UserAgent> provider() {
        return Component.c(UserAgent.class)
            .b(Dependency.m(ProductInfo.class))
            .f(container -> create(container))
            .d();
    }

    private static UserAgent create(ComponentContainer container) {
        return new UserAgentProvider(container.b(ProductInfo.class), DeviceInfo.getInstance());
    }

    UserAgentProvider(final Set<ProductInfo> productInfos, final DeviceInfo deviceInfo) {
        this.baseUserAgent = buildAgentList(productInfos);
        this.deviceInfo = deviceInfo;
    }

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

        if (deviceInfo.getProductInfos().isEmpty()) {
            return baseUserAgent;
        } else {
            return baseUserAgent + " " + buildAgentList(deviceInfo.getProductInfos());
        }
    }
}
