package com.belravel.common.android.ads;

import java.util.Map;

/**
 * When to play a preroll, as the server sends it. The defaults (interval 0) mean no preroll.
 */
public class PrerollConfig {
    public String ad_unit_id;
    public String size;
    /** Plays between prerolls per ad channel; overrides default_interval. */
    public Map<String, Integer> channel_interval;
    public int default_interval;
    /** Keep the play counter across launches. */
    public boolean persist_counter;
    /** Plays before the first preroll, with a persisted counter. */
    public int initial_grace_period;
}
