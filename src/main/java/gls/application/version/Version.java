/*
 * Immutable version number whose toString joins the three parts with dots; for example 2, 10 and 3
 * give 2.10.3.
 */
package gls.application.version;

/**
 * Numero de version "majeur.mineur.revision".
 */
public class Version {
	private final int majeur;
	private final int mineur;
	private final int revision;

	public Version(int majeur, int mineur, int revision) {
		this.majeur = majeur;
		this.mineur = mineur;
		this.revision = revision;
	}

	@Override
	public String toString() {
		return majeur + "." + mineur + "." + revision;
	}
}
