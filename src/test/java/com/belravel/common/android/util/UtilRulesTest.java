package com.belravel.common.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class UtilRulesTest {
    @Test
    public void namedBusReplaysTheLastStickyEventOfTheWantedClass() {
        RxBus bus = RxBus.getNamedInstance("TEST_BUS");
        assertSame(bus, RxBus.getNamedInstance("TEST_BUS"));
        assertFalse(bus == RxBus.getInstance());
        bus.post("first");
        bus.post("clicked");

        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        Subscription s1 = bus.register(String.class, strings::add);
        Subscription s2 = bus.register(Integer.class, numbers::add);
        bus.post(7);
        assertEquals(List.of("clicked"), strings);
        assertEquals(List.of(7), numbers);

        s1.unsubscribe();
        bus.removeLastStickyEvent();
        List<Object> later = new ArrayList<>();
        bus.register(Object.class, later::add);
        assertTrue(later.isEmpty());
        bus.post("next");
        assertEquals(List.of("next"), later);
        s2.unsubscribe();
    }

    @Test
    public void parsesLinksOfAnyScheme() {
        YCUrl fish = new YCUrl("fish:register?fishid=12&minor1=a%20b&minor2=");
        assertEquals("12", fish.getQueryParameter("fishid"));
        assertEquals("a b", fish.getQueryParameter("minor1"));
        assertEquals("", fish.getQueryParameter("minor2"));
        assertNull(fish.getQueryParameter("minor3"));
        assertFalse(fish.isYCLink());

        YCUrl app = new YCUrl("YINZ://CardList/x?Path=/Cards&title=Hi#top");
        assertTrue(app.isYCLink());
        assertEquals("cardlist", app.getHost());
        assertEquals("/Cards", app.getQueryParameterIgnoreCase("path"));
        assertNull(app.getQueryParameter("path"));
        assertEquals("Hi", app.getQueryParameter("title"));

        YCUrl none = new YCUrl(null);
        assertNull(none.getQueryParameter("x"));
        assertFalse(none.isYCLink());
    }
}
