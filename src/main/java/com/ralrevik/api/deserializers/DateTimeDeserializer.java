/*
 * Gson calls this for each DateTime field it reads. It turns the JSON string into a DateTime, and
 * turns any text Joda rejects into a JsonParseException.
 */
package com.ralrevik.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.TimeZone;

/**
 * Reads the server's ISO-8601 times, such as "2014-05-01T12:30:00Z", into Joda DateTimes in the
 * device's time zone.
 */
public class DateTimeDeserializer implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // withZone picks the zone of the result. "2014-05-01T12:30:00Z" read on a device set
            // to UTC+2 gives 14:30+02:00, the same instant.
            return ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
                    .parseDateTime(json.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
