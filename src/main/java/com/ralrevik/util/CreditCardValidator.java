package com.ralrevik.util;

public class CreditCardValidator {

	/**
	 * True when the number, spaces and dashes left out, is 12 to 19 digits that pass the Luhn
	 * check.
	 */
	public boolean isCreditCardValid(String number) {
		String digits = number.replaceAll("[ -]", "");
		if (!digits.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int digit = digits.charAt(i) - '0';
			if (doubled) {
				digit *= 2;
				if (digit > 9) digit -= 9;
			}
			sum += digit;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}
}
