/*
 * Checks the MetierCommun helpers: index lookup in a Voie list by label and in a string array by
 * value, splitting of a semicolon list, and the password hash.
 */
package com.normetec.prismandroid;

import static org.junit.Assert.assertEquals;

import com.normetec.prismandroid.model.Voie;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MetierCommunTest {

	@Test
	public void lesListesSontChercheesParValeurOuParTexte() {
		List<Voie> voies = Arrays.asList(new Voie("Route", true, true), new Voie("Tunnel", false, false));
		// A label missing from the list gives -1 rather than an exception.
		assertEquals(1, MetierCommun.getIndiceObjetListe(voies, "Tunnel"));
		assertEquals(-1, MetierCommun.getIndiceObjetListe(voies, "Bretelle"));
		assertEquals(0, MetierCommun.getIndiceObjetListe(new String[] { "a", "b" }, "a"));
		// Spaces around items are trimmed and the empty slot between the two semicolons is
		// dropped, leaving two items.
		assertEquals(Arrays.asList("C1", "C2"), MetierCommun.getListe(" C1 ; ;C2"));
	}

	@Test
	public void lEmpreinteDuMotDePasseEstLeSha1Hexadecimal() {
		assertEquals("fe8d1e3afe0155ae7e005ffc2017d77ae7de16c5", MetierCommun.instanceOf().hashPassword("dupont"));
	}
}
