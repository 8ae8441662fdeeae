package com.normetec.prismandroid.scoop;

import com.neogls.scooptablette.beans.ScoopCircuit;
import com.neogls.scooptablette.beans.ScoopEvent;
import com.neogls.scooptablette.beans.ScoopSensorData;
import com.neogls.scooptablette.beans.ScoopUser;
import com.neogls.scooptablette.beans.ScoopVehicle;
import com.neogls.scooptablette.beans.VehiclePosition;

/**
 * Notifications reçues de l'application SCOOP, appelées sur le thread principal.
 */
public interface ScoopListener {

	void onActivityChanged(int activiteId);

	/**
	 * @param prismRegainFocus vrai quand PRISM reprend la main : l'identification en cours est gardée
	 */
	void onActivityChanged(int activiteId, boolean prismRegainFocus);

	void onUserChanged(ScoopUser scoopUser);

	void onCircuitChanged(ScoopCircuit scoopCircuit);

	void onVehicleChanged(ScoopVehicle scoopVehicle);

	void onVehiclePositionUpdate(VehiclePosition vehiclePosition);

	void onApplicationMustExit();

	/**
	 * ouvrirFiche says whether the event form is opened or the event is saved directly, as in
	 * ScoopUtils.evenementCreate.
	 */
	void onEventCreated(ScoopEvent event, boolean ouvrirFiche);

	void onPauseBegin(String cause);

	void onPauseEnd();

	void onMetierEventEditionAsked(String idEvenement);

	void onMetierEventCancellationRequested(String idEvenement);

	/** Appelé avec (id, lat, lon), dans l'ordre où SCOOP les envoie. */
	void onMetierEventPositionEdited(String idEvenement, double lat, double lon);

	/**
	 * Coordinates arrive here as (lon, lat), the reverse order of onMetierEventPositionEdited.
	 */
	void onMetierEventCreateFromScoop(String code, double lon, double lat, boolean ouvrirFiche);

	void onSensorDataUpdate(ScoopSensorData scoopSensorData);

	void onDayBookAsked();

	/**
	 * The CCH arrives here as an int but is sent to SCOOP as a String through setCCHChanged.
	 */
	void onCCHChanged(int cch);

	void onKeepAlive(int compteur);

	void onBarreauVHEditAsked();
}
