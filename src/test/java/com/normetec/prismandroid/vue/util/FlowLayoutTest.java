/*
 * Checks that the flow layout places children left to right and wraps to a new row when the next
 * child would pass the available width, growing its measured height by one row.
 */
package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void passeALaLigneQuandLaLargeurEstDepassee() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			View enfant = new View(RuntimeEnvironment.getApplication());
			enfant.setLayoutParams(new ViewGroup.LayoutParams(40, 20));
			flow.addView(enfant);
		}

		// A width of exactly 100 lets two 40-wide children fit at lefts 0 and 40. The third would
		// end at 120, so it wraps to left 0 and top 20. The height is unspecified, so it is
		// measured as two 20-high rows, which gives 40.
		flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 100, flow.getMeasuredHeight());

		assertEquals(40, flow.getChildAt(1).getLeft());
		assertEquals(0, flow.getChildAt(2).getLeft());
		assertEquals(20, flow.getChildAt(2).getTop());
		assertEquals(40, flow.getMeasuredHeight());
	}
}
