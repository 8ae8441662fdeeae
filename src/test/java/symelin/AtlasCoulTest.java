/*
 * Tests that an inverted AtlasCoul palette is the normal one in reverse order, that getCouleur(5,
 * 8) equals its fifth colour, and that asking for 12 colours with 5 gives 9.
 */
package symelin;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AtlasCoulTest {

	@Test
	public void lesPalettesInverseesSontLuesALEnvers() {
		List<Color> palette = Arrays.asList(AtlasCoul.getPalette(false, 5, 5));
		List<Color> inverse = Arrays.asList(AtlasCoul.getPalette(true, 5, 5));
		// Reverses the inverted palette in place so the two lists can be compared element by
		// element.
		Collections.reverse(inverse);
		assertEquals(palette, inverse);
		assertEquals(AtlasCoul.getCouleur(5, 8), palette.get(4));
		assertEquals(9, AtlasCoul.getPalette(false, 5, 12).length);
	}
}
