package com.normetec.prismandroid.service.gps.parser;

import com.normetec.prismandroid.model.Position;

/**
 * Décode une ligne reçue d'un GPS externe.
 */
public interface IExternalGpsParser {

	/**
	 * @return la position de la ligne, ou null si la ligne ne porte pas de point valide
	 * @throws RuntimeException si la ligne est illisible
	 */
	Position parse(String ligne);
}
