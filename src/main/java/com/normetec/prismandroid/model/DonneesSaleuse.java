/*
 * Holds one reading from the salt spreader and the temperature probe as plain float fields with
 * getters and setters. A new instance has every field at 0, not INCONNU. init must be called to
 * mark all eleven values unknown, and the setters then fill in the ones that were actually read.
 * toString lists every field for logging.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un relevé de la saleuse et de la thermosonde. Une valeur inconnue vaut {@link #INCONNU}.
 */
public class DonneesSaleuse implements Serializable {

	private static final long serialVersionUID = -743380695251934337L;

	/** Valeur inconnue. */
	public static final float INCONNU = -1000;

	private float debitSel;
	private float debitSaumure;
	/**
	 * Clutch and blade states are floats like the other fields, so they can also hold INCONNU.
	 */
	private float embrayageSaleuse;
	private float embrayageSaumure;
	private float lameBaissee;
	private float largeurTravail;
	private float temperature;
	private float temperatureAir;
	private float temperatureSol;
	private float tauxHumidite;
	private float temperaturePointRose;

	/**
	 * Met toutes les valeurs à inconnu.
	 */
	public void init() {
		// Without this call an unread value stays 0 and cannot be told from a real reading, such
		// as a temperature of 0.
		debitSel = INCONNU;
		debitSaumure = INCONNU;
		embrayageSaleuse = INCONNU;
		embrayageSaumure = INCONNU;
		lameBaissee = INCONNU;
		largeurTravail = INCONNU;
		temperature = INCONNU;
		temperatureAir = INCONNU;
		temperatureSol = INCONNU;
		tauxHumidite = INCONNU;
		temperaturePointRose = INCONNU;
	}

	public float getDebitSel() {
		return debitSel;
	}

	public void setDebitSel(float debitSel) {
		this.debitSel = debitSel;
	}

	public float getDebitSaumure() {
		return debitSaumure;
	}

	public void setDebitSaumure(float debitSaumure) {
		this.debitSaumure = debitSaumure;
	}

	public float getEmbrayageSaleuse() {
		return embrayageSaleuse;
	}

	public void setEmbrayageSaleuse(float embrayageSaleuse) {
		this.embrayageSaleuse = embrayageSaleuse;
	}

	public float getEmbrayageSaumure() {
		return embrayageSaumure;
	}

	public void setEmbrayageSaumure(float embrayageSaumure) {
		this.embrayageSaumure = embrayageSaumure;
	}

	public float getLameBaissee() {
		return lameBaissee;
	}

	public void setLameBaissee(float lameBaissee) {
		this.lameBaissee = lameBaissee;
	}

	public float getLargeurTravail() {
		return largeurTravail;
	}

	public void setLargeurTravail(float largeurTravail) {
		this.largeurTravail = largeurTravail;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public float getTemperatureAir() {
		return temperatureAir;
	}

	public void setTemperatureAir(float temperatureAir) {
		this.temperatureAir = temperatureAir;
	}

	public float getTemperatureSol() {
		return temperatureSol;
	}

	public void setTemperatureSol(float temperatureSol) {
		this.temperatureSol = temperatureSol;
	}

	public float getTauxHumidite() {
		return tauxHumidite;
	}

	public void setTauxHumidite(float tauxHumidite) {
		this.tauxHumidite = tauxHumidite;
	}

	public float getTemperaturePointRose() {
		return temperaturePointRose;
	}

	public void setTemperaturePointRose(float temperaturePointRose) {
		this.temperaturePointRose = temperaturePointRose;
	}

	@Override
	public String toString() {
		// Prints all eleven fields; an unknown one shows as -1000.0.
		return "DonneesSaleuse [debitSel=" + debitSel + ", debitSaumure=" + debitSaumure + ", embrayageSaleuse="
				+ embrayageSaleuse + ", embrayageSaumure=" + embrayageSaumure + ", lameBaissee=" + lameBaissee
				+ ", largeurTravail=" + largeurTravail + ", temperature=" + temperature + ", temperatureAir="
				+ temperatureAir + ", temperatureSol=" + temperatureSol + ", tauxHumidite=" + tauxHumidite
				+ ", temperaturePointRose=" + temperaturePointRose + "]";
	}
}
