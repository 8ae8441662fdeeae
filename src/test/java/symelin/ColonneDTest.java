package symelin;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Colonne décimale sur une table de deux variables (0 : caractère, 1 : DECIMAL) et trois
 * enregistrements ; aucun IFichierDon du code ne type une variable 'D'.
 */
public class ColonneDTest {

	/**
	 * Only the three methods ColonneD reads are answered; any other call throws, so an extra
	 * dependency fails the test.
	 */
	private static IFichierDon don() {
		return (IFichierDon) Proxy.newProxyInstance(IFichierDon.class.getClassLoader(),
				new Class<?>[] { IFichierDon.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getNbvar":
						return 2;
					case "getNbval":
						return 3;
					case "getVar":
						// Only variable 1 is typed 'D'; variable 0 is a character variable.
						return new Variable((IFichierDon) p, "v" + a[0], "v", (int) a[0] == 1 ? 'D' : 'C', 10, 2, (int) a[0]);
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	@Test
	public void valeursEnTexteEtRefusDesParametresIncorrects() {
		ColonneD col = new ColonneD(don(), 1, new float[] { 1.5f, 2f, -0.25f });
		assertArrayEquals(new String[] { "1.5", "2.0", "-0.25" }, col.getValeursToString());
		assertEquals("-0.25", col.getValeurToString(2));

		// variable non DECIMAL, nombre de valeurs différent de celui de la table : refusés
		assertThrows(IllegalArgumentException.class, () -> new ColonneD(don(), 0, new float[] { 1, 2, 3 }));
		// The table has 3 records (getNbval), so two values are refused.
		assertThrows(IllegalArgumentException.class, () -> new ColonneD(don(), 1, new float[] { 1, 2 }));
	}
}
