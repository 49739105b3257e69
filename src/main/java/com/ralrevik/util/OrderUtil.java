/*
 * Turns order data into display text: statusToHuman maps server status codes to labels, and
 * getTrackingUrl picks a carrier by testing the tracking id against three patterns in turn, then
 * puts the id into that carrier's URL template.
 */
package com.ralrevik.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderUtil {
    static final Pattern FEDEX = Pattern.compile("\\b96 ?\\d{5} ?\\d{3} ?\\d{3} ?\\d{3} ?\\d{3} ?\\d{3}\\b|\\b\\d{3} " +
    		"?\\d{3} ?\\d{3} ?\\d{3} ?\\d{3}\\b|\\b\\d{3} ?\\d{3} ?\\d{3} ?\\d{3}\\b",
    		Pattern.CASE_INSENSITIVE);

    /**
     * Since matches() must consume the whole id, it fits either as E, one non-digit, nine digits
     * and two non-digits, or as 9 followed by 15 to 21 digits.
     */
    static final Pattern USPS = Pattern.compile("E\\D{1}\\d{9}\\D{2}$|^9\\d{15,21}", 
    		Pattern.CASE_INSENSITIVE);
    
    static final Pattern UPS = Pattern.compile("\\b1Z ?[\\d\\D]{3} ?[\\d\\D]" +
    		"{3} ?[\\d\\D]{2} ?[\\d\\D]{4} ?[\\d\\D]{4}\\b|\\b[\\dT]" +
    		"\\d{3} ?\\d{4} ?\\d{3}\\b", Pattern.CASE_INSENSITIVE);
    
    static final String FEDEX_URL = "https://www.fedex.com/fedextrack/index.html?tracknumbers=%s&cntry_code=us";
    
    static final String UPS_URL = "http://wwwapps.ups.com/WebTracking/track?track=yes&trackNums=%s";
    
    static final String USPS_URL = "https://tools.usps.com/go/TrackConfirmAction.action?tRef=fullpage&tLc=1&text28777=&tLabels=%s";
    
    /**
     * Comparisons are exact and case-sensitive; both spellings of the committed status give
     * "Committed", unknown codes give "Unknown", and a null status throws NullPointerException.
     */
    public static String statusToHuman(String status) {
        String human = "Unknown";
        if (status.equals("paid")) human = "Paid";
        else if (status.equals("comitted") || status.equals("committed")) human = "Committed";
        else if (status.equals("shippable")) human = "Processing";
        else if (status.equals("shipped")) human = "Shipped";
        else if (status.equals("payment_capture_declined")) human = "Payment Declined";
        else if (status.equals("canceled")) human = "Canceled";
        return human;
    }
    
    public static boolean isFedEx(String trackingId) {
        Matcher m = FEDEX.matcher(trackingId);
        return m.matches();
    }
    
    public static boolean isUSPS(String trackingId) {
        Matcher m = USPS.matcher(trackingId);
        return m.matches();
    }
    
    public static boolean isUPS(String trackingId) {
        Matcher m = UPS.matcher(trackingId);
        return m.matches();
    }
    
    public static String fedExTrackingUrl(String trackingId) {
        return String.format(FEDEX_URL, trackingId);
    }
    
    public static String upsTrackingUrl(String trackingId) {
        return String.format(UPS_URL, trackingId);
    }
    
    public static String uspsTrackingUrl(String trackingId) {
        return String.format(USPS_URL, trackingId);
    }
    
    /**
     * Check order settles overlaps: a 22-digit id starting with 96 fits both the FedEx pattern (96
     * plus 20 digits) and the USPS one (9 plus 21 digits), and gets the FedEx URL because that
     * test runs first. An id matching no pattern returns null, which callers must handle.
     */
    public static String getTrackingUrl(String trackingId) {
        String url = null;
        if (isFedEx(trackingId))
            url = fedExTrackingUrl(trackingId);
        else if (isUPS(trackingId))
            url = upsTrackingUrl(trackingId);
        else if (isUSPS(trackingId))
            url = uspsTrackingUrl(trackingId);
        return url;
    }
}
