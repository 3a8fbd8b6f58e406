package com.belravel.nba.mobile.c2dm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Push registration state: whether the user opted in, the push tags subscribed to and the
 * pre-fetched registration token (null until one is fetched).
 */
public class BetterC2DMManager {
    public static boolean HAS_OPTED_IN;
    public static String REGISTRATION_KEY;
    public static final Set<String> TAGS = new LinkedHashSet<>();

    public static List<String> getAllTags() {
        return new ArrayList<>(TAGS);
    }
}
