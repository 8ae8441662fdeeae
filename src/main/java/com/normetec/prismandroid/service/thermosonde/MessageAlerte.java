package com.normetec.prismandroid.service.thermosonde;

/**
 * Une alerte de la thermosonde : son texte et sa date de création (ms).
 */
public class MessageAlerte {

	private final String message;

	private final long date;

	public MessageAlerte(String message) {
		this.message = message;
		// Creation time is what ThermosondeAlerteFactory.aAlerteEnCours measures from, not the
		// time of the reading.
		this.date = System.currentTimeMillis();
	}

	public String getMessage() {
		return message;
	}

	public long getDate() {
		return date;
	}

	@Override
	public String toString() {
		return message;
	}
}
