package v4;

import java.util.ArrayList;
import java.util.List;

/**
 * A type, what it depends on and the factory that a container runs to build it.
 */
public class Component<T> {

    public interface Factory<T> {
        T create(ComponentContainer container);
    }

    private final List<Dependency> dependencies;
    private final Factory<T> factory;

    private Component(List<Dependency> dependencies, Factory<T> factory) {
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> c(Class<T> type) {
        return new Builder<>();
    }

    public Factory<T> getFactory() {
        return factory;
    }

    public static class Builder<T> {
        private final List<Dependency> dependencies = new ArrayList<>();
        private Factory<T> factory;

        public Builder<T> b(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> f(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> d() {
            return new Component<>(dependencies, factory);
        }
    }
}
