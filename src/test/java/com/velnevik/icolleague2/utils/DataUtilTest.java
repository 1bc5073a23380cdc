/*
 * Plain JUnit checks of DataUtil's validators for phone numbers, bank card numbers and money
 * amounts, each with accepted and refused examples.
 */
package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The validators the joining, bank card and bidding forms check their input with. */
public class DataUtilTest {

    @Test
    public void phoneNumbers() {
        assertTrue(DataUtil.isPhoneNumberValid("13812345678"));
        assertTrue(DataUtil.isPhoneNumberValid("19912345678"));
        // A number starting 12 is refused even at 11 digits, and 10 or 12 digits fail.
        assertFalse(DataUtil.isPhoneNumberValid("12812345678"));
        assertFalse(DataUtil.isPhoneNumberValid("1381234567"));
        assertFalse(DataUtil.isPhoneNumberValid("138123456789"));
        assertFalse(DataUtil.isPhoneNumberValid(""));
    }

    @Test
    public void bankCardsPassTheLuhnCheck() {
        // Doubling every second digit from the right gives 8 for the leading 4 and 2 for each of
        // seven 1s. Adding the eight undoubled 1s gives 30, a multiple of 10, so the number
        // passes.
        assertTrue(DataUtil.isBankCard("4111111111111111"));
        // Spaces between groups are accepted here for a 19-digit number.
        assertTrue(DataUtil.isBankCard("6222 0202 0011 2345 679"));
        // Changing the last digit to 2 raises the sum to 31, which fails the check.
        assertFalse(DataUtil.isBankCard("4111111111111112"));
        assertFalse(DataUtil.isBankCard("411111111111111"));
        assertFalse(DataUtil.isBankCard("41111111111111a1"));
    }

    @Test
    public void amountsHaveAtMostTwoDecimals() {
        assertTrue(DataUtil.isNumber("12"));
        assertTrue(DataUtil.isNumber("12.05"));
        // A third decimal and a second point are both refused.
        assertFalse(DataUtil.isNumber("12.005"));
        assertFalse(DataUtil.isNumber("1.2.3"));
    }
}
