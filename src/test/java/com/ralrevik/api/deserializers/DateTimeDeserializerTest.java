/*
 * Checks that DateTimeDeserializer turns ISO-8601 strings into DateTime values in the JVM's
 * default zone, and that it rejects other text with JsonParseException. The default zone is pinned
 * to Los Angeles for the test and restored afterwards.
 */
package com.ralrevik.api.deserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.TimeZone;

public class DateTimeDeserializerTest {

    @Test
    public void readsIsoTimesIntoTheDevicesZoneAndRejectsOthers() {
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeDeserializer()).create();
        TimeZone device = TimeZone.getDefault();
        // Pinning the default zone keeps the expected local times independent of the machine. The
        // finally block restores the original zone, even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            DateTimeZone losAngeles = DateTimeZone.forID("America/Los_Angeles");
            // 00:32 UTC becomes 16:32 on the previous calendar day in Los Angeles, eight hours
            // behind in winter.
            DateTime ordered = gson.fromJson("\"2026-12-18T00:32:00Z\"", DateTime.class);
            assertEquals(new DateTime(2026, 12, 17, 16, 32, losAngeles), ordered);
            // The formatted date is the local day, not the UTC day.
            assertEquals("12/17/2026", ordered.toString("MM/dd/yyyy"));
            // 12:30:00.250 at −04:00 is 16:30:00.250 UTC, which is 09:30:00.250 in Los Angeles,
            // seven hours behind in summer; the milliseconds survive.
            assertEquals(new DateTime(2014, 5, 1, 9, 30, 0, 250, losAngeles),
                gson.fromJson("\"2014-05-01T12:30:00.250-04:00\"", DateTime.class));
            try {
                // Text that is not ISO-8601 must throw JsonParseException; reaching `fail()` means
                // it was accepted.
                gson.fromJson("\"yesterday\"", DateTime.class);
                fail();
            } catch (JsonParseException expected) {
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
