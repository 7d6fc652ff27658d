// Stand-in for Fabric API: the one small event type (register + invoker) behind every Fabric event the mod uses.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> combiner;

    /** The combiner turns the registered listeners into one invoker that calls each in turn. */
    public Event(Function<List<T>, T> combiner) {
        this.combiner = combiner;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** What the host calls when the event happens. */
    public T invoker() {
        return combiner.apply(List.copyOf(listeners));
    }
}
