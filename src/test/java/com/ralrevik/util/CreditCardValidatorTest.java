/*
 * Checks that isCreditCardValid accepts standard test card numbers, written plain or with spaces
 * or dashes, and rejects numbers with a wrong check digit or that are not card numbers at all.
 */
package com.ralrevik.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditCardValidatorTest {

    private final CreditCardValidator validator = new CreditCardValidator();

    @Test
    public void passesCardNumbersWithAGoodLuhnCheckDigitSpacesAndDashesAside() {
        assertTrue(validator.isCreditCardValid("4111111111111111"));
        assertTrue(validator.isCreditCardValid("5555-5555-5555-4444"));
        assertTrue(validator.isCreditCardValid("3782 822463 10005"));
        assertTrue(validator.isCreditCardValid("6011000990139424"));
    }

    @Test
    public void failsABadCheckDigitSwappedDigitsAndWhatIsNoCardNumber() {
        assertFalse(validator.isCreditCardValid("4111111111111112"));
        // The last two digits are swapped, so the doubled digit becomes 2, giving 4 instead of 2.
        // That lifts the Luhn sum of the valid number from 30 to 32.
        assertFalse(validator.isCreditCardValid("4111111111111121"));
        assertFalse(validator.isCreditCardValid("00000000000"));
        // Leading zeros add nothing and leave the other digits' positions from the right
        // unchanged. The Luhn sum stays 30, so only a rule other than the check digit can reject
        // this number.
        assertFalse(validator.isCreditCardValid("00004111111111111111"));
        assertFalse(validator.isCreditCardValid("4111 1111 1111 111a"));
        assertFalse(validator.isCreditCardValid(""));
    }
}
