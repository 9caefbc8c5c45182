package zendesk.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the Zendesk chat stand-in: a value with observers, each tied to an ObservationScope. An
 * observer gets the current value when it registers and every later one until its scope is
 * cancelled.
 */
class Observations<T> {

    private final Map<Observer<T>, ObservationScope> mObservers = new ConcurrentHashMap<>();
    private volatile T mValue;

    Observations(T initial) {
        mValue = initial;
    }

    T get() {
        return mValue;
    }

    void observe(ObservationScope scope, Observer<T> observer) {
        mObservers.put(observer, scope);
        if (mValue != null) {
            observer.update(mValue);
        }
    }

    void set(T value) {
        mValue = value;
        for (Map.Entry<Observer<T>, ObservationScope> entry : mObservers.entrySet()) {
            if (entry.getValue().isCancelled()) {
                mObservers.remove(entry.getKey());
            } else {
                entry.getKey().update(value);
            }
        }
    }
}
