package com.ralrevik.api.deserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DateTimeDeserializerTest {

    @Test
    public void readsIsoTimesKeepingTheirOffsetAndRejectsOthers() {
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeDeserializer()).create();

        assertEquals(new DateTime(2014, 5, 1, 12, 30, DateTimeZone.UTC), gson.fromJson("\"2014-05-01T12:30:00Z\"", DateTime.class));
        assertEquals(new DateTime(2014, 5, 1, 12, 30, 0, 250, DateTimeZone.forOffsetHours(-4)),
            gson.fromJson("\"2014-05-01T12:30:00.250-04:00\"", DateTime.class));
        try {
            gson.fromJson("\"yesterday\"", DateTime.class);
            fail();
        } catch (JsonParseException expected) {
        }
    }
}
