package com.bellerel.fastorder.Activities.Order;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.rules.ExternalResource;

/**
 * Tests only: for rules by time of day (pickup slots, deal begin times), sets the default time zone (Java's and
 * Joda's) so that the local clock reads about noon now, whatever the machine's clock; restores it afterwards.
 */
public class LocalNoon extends ExternalResource {

    private TimeZone savedZone;
    private DateTimeZone savedJodaZone;

    @Override
    protected void before() {
        savedZone = TimeZone.getDefault();
        savedJodaZone = DateTimeZone.getDefault();
        int offset = (int) (12 * 3600000L - System.currentTimeMillis() % (24 * 3600000L));
        TimeZone.setDefault(new SimpleTimeZone(offset, "LocalNoon"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(offset));
    }

    @Override
    protected void after() {
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }
}
