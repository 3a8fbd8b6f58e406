package com.belravel.common.android.util;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus. Events reach subscribers on the poster's thread. Each bus keeps its last posted event
 * as the sticky one: register replays it to the new subscriber when it is of the wanted class.
 */
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private static final Map<String, RxBus> NAMED = new HashMap<>();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private volatile Object lastStickyEvent;

    public static RxBus getInstance() {
        return DEFAULT;
    }

    /** The same bus for the same name. */
    public static synchronized RxBus getNamedInstance(String name) {
        RxBus rxBus = NAMED.get(name);
        if (rxBus == null) {
            rxBus = new RxBus();
            NAMED.put(name, rxBus);
        }
        return rxBus;
    }

    public void post(Object event) {
        lastStickyEvent = event;
        bus.onNext(event);
    }

    public <T> Subscription register(Class<T> eventClass, Action1<T> action) {
        Object sticky = lastStickyEvent;
        Observable<Object> events = sticky == null ? bus : bus.startWith(sticky);
        return events.ofType(eventClass).subscribe(action);
    }

    public void removeLastStickyEvent() {
        lastStickyEvent = null;
    }
}
