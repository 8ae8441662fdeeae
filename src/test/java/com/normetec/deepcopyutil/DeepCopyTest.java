/*
 * Checks that DeepCopy.copy returns a separate object whose changes do not reach the source. It
 * also checks that null stays null and that a plain Object is rejected.
 */
package com.normetec.deepcopyutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.normetec.prismandroid.model.Position;

import org.junit.Test;

public class DeepCopyTest {

	@Test
	public void laCopieEstIndependanteEtNullResteNull() {
		Position position = new Position();
		position.setX(7.5f);
		Position copie = DeepCopy.copy(position);
		assertNotSame(position, copie);
		copie.setX(1f);
		// Setting x on the copy must leave the original at 7.5.
		assertEquals(7.5f, position.getX(), 0);
		assertNull(DeepCopy.copy(null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unObjetNonSerialisableNeSeCopiePas() {
		DeepCopy.copy(new Object());
	}
}
