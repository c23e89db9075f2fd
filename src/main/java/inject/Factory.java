package inject;

import provider.Provider;

public interface Factory<T> extends Provider<T> {
}
