package com.normetec.prismandroid.service.gps;

import com.normetec.prismandroid.model.Position;

/**
 * Reçoit les positions d'un GPS externe (null quand la trame ne porte pas de point).
 */
public interface ExternalGpsListener {

	/**
	 * A null position means the sentence had no valid fix, not that the link is lost.
	 */
	void onLocationReceived(Position position);
}
