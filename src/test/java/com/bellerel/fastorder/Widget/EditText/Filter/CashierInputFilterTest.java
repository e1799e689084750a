/*
 * Checks CashierInputFilter by typing keys one at a time into an EditText. Input keeps at most two
 * decimals and one point. A leading point gets a 0 before it, extra leading zeros are dropped, and
 * non-digits are rejected.
 */
package com.bellerel.fastorder.Widget.EditText.Filter;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {

    /** Types each character into a price field of the team edit screen. */
    private static String type(String keys) {
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.setFilters(new InputFilter[]{new CashierInputFilter()});
        for (char key : keys.toCharArray()) {
            // Appending one character at a time makes the filter judge each key as a separate
            // insertion, as typing would.
            price.append(String.valueOf(key));
        }
        return price.getText().toString();
    }

    @Test
    public void moneyKeepsTwoDecimalsOnePointAndNoLeadingZeros() {
        // The third decimal is rejected, so "12.345" gives 12.34. In "1.2.3" the second point is
        // rejected, giving 1.23.
        assertEquals("12.34", type("12.345"));
        assertEquals("1.23", type("1.2.3"));
        // A point typed first gets a 0 before it, and "00.5" loses its extra zero. Both give 0.5.
        assertEquals("0.5", type(".5"));
        assertEquals("0.5", type("00.5"));
        // The letter and the minus sign are dropped, leaving only 3.
        assertEquals("3", type("a3-"));
    }
}
