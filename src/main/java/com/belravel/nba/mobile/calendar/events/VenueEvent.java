package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One &lt;Event&gt; of the venue's event list. */
public class VenueEvent {
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public String id, title, location, imageUrl, url;
    public Date date;

    /** Throws ParseException when the Date child is missing or not in DATE_FORMAT. */
    public VenueEvent(Node node) throws ParseException {
        id = node.getAttributeWithName("Id");
        title = node.getTextForChild("Title");
        location = node.getTextForChild("Location");
        imageUrl = node.getTextForChild("Image");
        url = node.getTextForChild("Url");
        String dateText = node.getTextForChild("Date");
        date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateText == null ? "" : dateText);
    }
}
