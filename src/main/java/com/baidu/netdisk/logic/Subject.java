package com.baidu.netdisk.logic;

/**
 * A source of logic events. Observers register for a set of event types and are told of each
 * event of those types through {@link Observer#onNotify(LogicParams)}.
 */
public interface Subject {

    /**
     * Registers the observer for the given event types. With no types it hears every event. A
     * second call for the same observer adds the new types to the ones it has.
     */
    void registerObserver(Observer observer, int... types);

    /**
     * Removes the observer with all its types. An observer that is not registered is ignored.
     */
    void unregisterObserver(Observer observer);

    /**
     * Sends the event to every observer registered for its type, with the subject set to this.
     */
    void notifyObservers(LogicParams params);
}
