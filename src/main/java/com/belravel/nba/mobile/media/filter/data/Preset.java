/*
 * Holds a preset's name and its selection map, built either from a Filters XML node or from a map
 * the caller passes. equals and hashCode use both fields, so presets can be matched in collections
 * by content.
 */
package com.belravel.nba.mobile.media.filter.data;

import com.belravel.common.android.xml.Node;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

/** A named selection: filter name -> chosen option names. Equal when name and selection are equal. */
public class Preset
{
    public String name;
    public HashMap<String, LinkedList<String>> filters;

    /** From {@code <Filters><Filter Name=".."><Option Name=".."/>..</Filter>..</Filters>}. */
    public Preset(String name, Node filtersNode)
    {
        this.name = name;
        filters = new HashMap<>();
        for (Node filter : filtersNode.getChildrenWithName("Filter"))
        {
            LinkedList<String> values = new LinkedList<>();
            for (Node option : filter.getChildrenWithName("Option"))
            {
                values.add(option.getAttributeWithName("Name"));
            }
            // A repeated filter Name replaces the earlier entry's options, because put overwrites
            // the key.
            filters.put(filter.getAttributeWithName("Name"), values);
        }
    }

    public Preset(String name, HashMap<String, LinkedList<String>> filters)
    {
        this.name = name;
        // Keeps the caller's map itself, so later changes to that map show in this preset.
        this.filters = filters;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Preset))
        {
            return false;
        }
        Preset other = (Preset) o;
        return Objects.equals(name, other.name) && Objects.equals(filters, other.filters);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, filters);
    }
}
