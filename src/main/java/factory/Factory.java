package factory;

import provider.Provider;

public interface Factory<T> extends Provider<T> {
}
