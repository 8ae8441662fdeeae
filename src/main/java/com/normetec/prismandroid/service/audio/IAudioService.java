package com.normetec.prismandroid.service.audio;

/**
 * Alertes sonores de l'application.
 */
public interface IAudioService {

	/** Un nouvel événement est à proximité. */
	void alertEvent();

	/** La thermosonde signale une alerte. */
	void alertThermosonde();

	/** Alerte d'obstacle pendant le fauchage (code de l'obstacle). */
	void alertFauchage(int obstacle);
}
