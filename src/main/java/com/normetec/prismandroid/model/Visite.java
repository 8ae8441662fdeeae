package com.normetec.prismandroid.model;

import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Une journée de visite de l'écran des relevés. La visite sans date retient tous les relevés, une
 * visite datée ceux créés ce jour-là.
 */
public class Visite {

	/**
	 * yyyyMMdd strings sort as text in date order, so comparing days as strings orders the visits.
	 */
	private static final String FORMAT_JOUR = "yyyyMMdd";

	/** Jour de la visite (aaaammjj, tri croissant), null pour toutes les visites. */
	private String jour;
	private String libelle;

	public Visite() {
		super();
	}

	public Visite(long dateCreation, String prefixe) {
		this.jour = jourDe(dateCreation);
		// The label is the prefix, a space, then the creation day as dd/MM/yyyy.
		this.libelle = prefixe + " " + new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date(dateCreation));
	}

	private static String jourDe(long date) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe. It
		// uses the device's default time zone, so the day a relevé falls on depends on that zone.
		return new SimpleDateFormat(FORMAT_JOUR, Locale.FRANCE).format(new Date(date));
	}

	/**
	 * Le relevé fait-il partie de la visite ?
	 * 
	 * @param couple
	 *            relevé
	 * @return vrai pour une visite sans date ou un relevé créé le jour de la visite
	 */
	public boolean accept(EvenementAvecDistance couple) {
		return jour == null || jour.equals(jourDe(couple.e.getDateCreation()));
	}

	public String getJour() {
		return jour;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses the day only and ignores the label. The undated visit equals only another
		// undated visit.
		return o instanceof Visite && (jour == null ? ((Visite) o).jour == null : jour.equals(((Visite) o).jour));
	}

	@Override
	public int hashCode() {
		// This matches equals: the undated visit hashes to 0.
		return jour == null ? 0 : jour.hashCode();
	}

	@Override
	public String toString() {
		return libelle;
	}
}
