/*
 * Immutable value: both strings are fixed by the constructor and only read back through the
 * getters, with no checks for null.
 */
package app.useragent;

// A "name/version" pair of the user agent.
public class ProductInfo {
    private final String name;
    private final String version;

    public ProductInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
