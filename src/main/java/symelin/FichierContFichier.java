package symelin;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Fichier contour lié à un fichier au format "atlasctr" (voir FichierContFichierString pour la
 * lecture).
 */
public abstract class FichierContFichier extends FichierCont {

	protected String nomfichier;

	public FichierContFichier() throws ExceptAtlas {
		nom = "";
	}

	/**
	 * Ecrit le fichier contour dans le flot, puis le ferme : en-tête "atlasctr", nom sur 15
	 * caractères, type, longueur des noms, nombre d'enregistrements, nombre de points maximal,
	 * emprise (maxx, minx, maxy, miny), puis chaque enregistrement (nom, numéro, nombre de points,
	 * points). Chaque partie d'une surface est un enregistrement de même numéro.
	 */
	public void enregistreFichier(OutputStream flot) {
		// Closing the DataOutputStream also closes flot.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(flot))) {
			// Names are written at the largest of longeur and every entity name length, so no name
			// is cut.
			int lgNom = longeur, nbEnreg = 0;
			for (int i = 0; i < nbent; i++) {
				lgNom = Math.max(lgNom, tabent[i].getNom().length());
				// A surface counts one record per part. Any other entity counts one.
				nbEnreg += tabent[i] instanceof EntGeoS ? ((EntGeoS) tabent[i]).getNbParties() : 1;
			}
			// writeChars writes two bytes per character, so the tag takes 16 bytes and the name
			// 30.
			out.writeChars("atlasctr");
			out.writeChars(complete(nom, 15));
			out.writeChar(type);
			out.writeInt(lgNom);
			out.writeInt(nbEnreg);
			out.writeInt(nbseg);
			out.writeFloat(maxx);
			out.writeFloat(minx);
			out.writeFloat(maxy);
			out.writeFloat(miny);
			for (int i = 0; i < nbent; i++) {
				EntGeo e = tabent[i];
				if (e instanceof EntGeoS)
					for (int k = 0; k < ((EntGeoS) e).getNbParties(); k++)
						ecritEnreg(out, e, lgNom, ((EntGeoS) e).getX(k), ((EntGeoS) e).getY(k));
				else
					ecritEnreg(out, e, lgNom, e.getX(), e.getY());
			}
		} catch (IOException e) {
			logger.error("[enregistreFichier] " + nomfichier, e);
			// The caller gets the failure unchecked after it is logged with the file name.
			throw new UncheckedIOException(e);
		}
	}

	private static void ecritEnreg(DataOutputStream out, EntGeo e, int lgNom, float[] x, float[] y) throws IOException {
		out.writeChars(complete(e.getNom(), lgNom));
		out.writeInt(e.getNum());
		out.writeInt(x.length);
		for (int j = 0; j < x.length; j++) {
			out.writeFloat(x[j]);
			out.writeFloat(y[j]);
		}
	}

	/** @return s tronquée ou complétée d'espaces à n caractères */
	private static String complete(String s, int n) {
		// Example: complete("abc", 5) gives "abc" followed by two spaces, and complete("abcdef",
		// 3) gives "abc".
		StringBuilder b = new StringBuilder(s.length() > n ? s.substring(0, n) : s);
		while (b.length() < n)
			b.append(' ');
		return b.toString();
	}
}
