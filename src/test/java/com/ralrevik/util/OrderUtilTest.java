/*
 * Checks two things in OrderUtil. getTrackingUrl must give each supported tracking-number format
 * its carrier's page, compared by host, and null for numbers of no known format. statusToHuman
 * must map each order state to its label, and any other state to Unknown.
 */
package com.ralrevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.net.URI;

public class OrderUtilTest {

    @Test
    public void eachTrackingNumberOpensItsCarriersPageAndOthersNone() {
        assertEquals("https://www.fedex.com/fedextrack/index.html?tracknumbers=570837256133&cntry_code=us",
            OrderUtil.getTrackingUrl("570837256133"));
        assertEquals("www.fedex.com", carrier("123 456 789 012 345"));
        assertEquals("www.fedex.com", carrier("9612345678901234567890"));
        assertEquals("wwwapps.ups.com", carrier("1Z 9A5 T16 03 6391 3890"));
        assertEquals("wwwapps.ups.com", carrier("T1234567890"));
        assertEquals("tools.usps.com", carrier("9405511201080915559406"));
        assertEquals("tools.usps.com", carrier("EA123456789US"));
        assertNull(OrderUtil.getTrackingUrl("12345"));
        assertNull(OrderUtil.getTrackingUrl("1Z123"));
    }

    @Test
    public void statusesReadAsWordsAndUnknownOnesAsUnknown() {
        // Both spellings of the committed state must map to the same label.
        String[][] statuses = {{"paid", "Paid"}, {"comitted", "Committed"}, {"committed", "Committed"}, {"shippable", "Processing"},
            {"shipped", "Shipped"}, {"payment_capture_declined", "Payment Declined"}, {"canceled", "Canceled"}, {"lost", "Unknown"}};
        for (String[] status : statuses) {
            assertEquals(status[1], OrderUtil.statusToHuman(status[0]));
        }
    }

    /**
     * URI.create throws on a raw space, and the URL built from a spaced tracking number may
     * contain spaces. Spaces are therefore escaped before the host is read. A null URL fails here
     * with a NullPointerException.
     */
    private static String carrier(String trackingNumber) {
        return URI.create(OrderUtil.getTrackingUrl(trackingNumber).replace(" ", "%20")).getHost();
    }
}
