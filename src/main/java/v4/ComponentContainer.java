package v4;

import java.util.Set;

public interface ComponentContainer {
    // Every registered instance of the type.
    <T> Set<T> b(Class<T> type);
}
