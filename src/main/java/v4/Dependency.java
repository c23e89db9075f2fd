package v4;

public class Dependency {
    private final Class<?> type;

    private Dependency(Class<?> type) {
        this.type = type;
    }

    // A dependency on the set of every registered instance of the type.
    public static Dependency m(Class<?> type) {
        return new Dependency(type);
    }
}
