/*
 * Exercises the decimal picker under Robolectric: clicking its third child steps the value up by
 * the set increment, and repeated steps stop at the top of the range.
 */
package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecimalPickerTest {

	@Test
	public void avanceParPasEtResteDansLesBornes() {
		DecimalPicker picker = new DecimalPicker(RuntimeEnvironment.getApplication());
		picker.setFormat("%.1f");
		picker.setRange(-30, 30, 0.1);
		// The value is given as text with a comma, yet the expected result after one 0.1 step,
		// "-2.4", is written with a dot by the "%.1f" format.
		picker.setNumber("-2,5");

		picker.getChildAt(2).performClick();
		assertEquals("-2.4", picker.getNumber());

		// 29.9 plus two 0.1 steps would give 30.1, so the expected "30.0" shows the value held at
		// the upper bound of 30.
		picker.setNumber(29.9);
		picker.getChildAt(2).performClick();
		picker.getChildAt(2).performClick();
		assertEquals("30.0", picker.getNumber());
	}
}
