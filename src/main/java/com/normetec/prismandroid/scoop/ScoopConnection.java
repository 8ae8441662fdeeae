/*
 * Defines the link with the SCOOP application in the vehicle. The getCurrentXxx methods query
 * SCOOP for the current activity, user, circuit, events, vehicle and companions, with a reply
 * expected within 2 s. The other methods push PRISM state to SCOOP, including event types, events,
 * pauses, the day book, shadow zones, saturation and location. Convert turns the returned beans
 * into PRISM objects and builds the beans passed to the setters.
 */
package com.normetec.prismandroid.scoop;

import com.neogls.scooptablette.beans.DayBookElement;
import com.neogls.scooptablette.beans.MetierBarreauVH;
import com.neogls.scooptablette.beans.MetierEvent;
import com.neogls.scooptablette.beans.MetierEventType;
import com.neogls.scooptablette.beans.MetierLocalisation;
import com.neogls.scooptablette.beans.PauseCause;
import com.neogls.scooptablette.beans.ScoopCircuit;
import com.neogls.scooptablette.beans.ScoopEvent;
import com.neogls.scooptablette.beans.ScoopUser;
import com.neogls.scooptablette.beans.ScoopVehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Liaison avec l'application SCOOP du véhicule : requêtes (getCurrentXxx, réponse attendue au plus
 * 2 s) et notifications envoyées à SCOOP.
 */
public interface ScoopConnection {

	void sendMetierEventsList();

	void sendMetierEventsList(int codeMM);

	/**
	 * Convert.fromScoop(int) treats a value of zero or less as no activity.
	 */
	int getCurrentActivity();

	ScoopUser getCurrentUser();

	ScoopCircuit getCurrentCircuit();

	List<ScoopEvent> getCurrentEvents();

	ScoopVehicle getCurrentVehicle();

	List<Integer> getCurrentCompanions();

	void setMetierEventsType(ArrayList<MetierEventType> metierEventsList);

	/**
	 * The elements are built by Convert.toScoopMetierEvent, one for each event.
	 */
	void setMetierEventsList(ArrayList<MetierEvent> metierEventsList);

	void addorUpdateMetierEvent(MetierEvent metierEvent);

	void removeMetierEvents(String eventId);

	void setConnectivityStatus(boolean status);

	void connect();

	void disconnect();

	/**
	 * The causes come from PauseListMaker.build through Convert.toScoop, so the list holds at
	 * least one pause.
	 */
	void setPauseList(ArrayList<PauseCause> pauseCause);

	void setCCHChanged(String cch);

	/**
	 * Convert.convertMainCouranteRepsone supplies this list, and it is empty rather than null when
	 * there is no reply.
	 */
	void setDayBook(ArrayList<DayBookElement> data);

	/**
	 * Zones d'ombre : dedans / distance (m) à l'avant, puis à l'arrière ; -1 = aucune.
	 */
	void setShadowZone(boolean avantDedans, int avantDistance, boolean arriereDedans, int arriereDistance);

	void setActivityDayBookEnabled(boolean enable);

	void setSaturationStatus(boolean sature, boolean bloque);

	void setTronconsVHDisplay(boolean affiche);

	void notifyEvenetCreationInProgress(boolean inProgress);

	boolean isCreationInProgress();

	void setLocalisation(MetierLocalisation localisation);

	void setBarreauVH(MetierBarreauVH barreauVH);

	boolean isDayLight();
}
