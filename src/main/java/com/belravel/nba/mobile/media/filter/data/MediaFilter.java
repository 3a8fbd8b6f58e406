/*
 * Reads one filter from a parsed XML node: its Name and QueryParameter attributes and the Name of
 * each Option child, in document order. equals and hashCode compare all three, so two filters
 * parsed from the same XML match.
 */
package com.belravel.nba.mobile.media.filter.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One filter of the feed: {@code <Filter Name=".." QueryParameter=".."><Option Name=".."/>..</Filter>}.
 * Equal when name, query parameter and options are equal.
 */
public class MediaFilter
{
    public String name;
    public String queryParameter;
    /**
     * Order counts for equality, because List.equals compares element by element.
     */
    public List<String> options = new ArrayList<>();

    public MediaFilter(Node filterNode)
    {
        name = filterNode.getAttributeWithName("Name");
        queryParameter = filterNode.getAttributeWithName("QueryParameter");
        for (Node option : filterNode.getChildrenWithName("Option"))
        {
            options.add(option.getAttributeWithName("Name"));
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof MediaFilter))
        {
            return false;
        }
        MediaFilter other = (MediaFilter) o;
        return Objects.equals(name, other.name) && Objects.equals(queryParameter, other.queryParameter)
                && options.equals(other.options);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, queryParameter, options);
    }
}
