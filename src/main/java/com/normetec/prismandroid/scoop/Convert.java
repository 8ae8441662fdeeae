/*
 * Converts between PRISM model objects and SCOOP beans through static methods. The toScoop methods
 * copy fields into new beans. The fromScoop methods look up the PRISM object by its SCOOP id
 * through ScoopUtils.instanceOf(), and they return null for a null argument, a non-positive
 * activity id or a ScoopException. The event conversion takes the nature label from
 * IdentificationControleurFactory and the first traced point as coordinates.
 */
package com.normetec.prismandroid.scoop;

import android.content.Context;

import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.echanges.MainCouranteReponse;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.neogls.scooptablette.beans.DayBookElement;
import com.neogls.scooptablette.beans.MetierEvent;
import com.neogls.scooptablette.beans.MetierEventType;
import com.neogls.scooptablette.beans.PauseCause;
import com.neogls.scooptablette.beans.PrismPause;
import com.neogls.scooptablette.beans.ScoopCircuit;
import com.neogls.scooptablette.beans.ScoopUser;
import com.neogls.scooptablette.beans.ScoopVehicle;

import java.util.ArrayList;

/**
 * Conversions entre les objets PRISM et ceux de l'application SCOOP. Un élément SCOOP sans
 * correspondance PRISM donne null.
 */
public class Convert {

	/**
	 * This copies code, label, module code and image into a new bean; nature must not be null.
	 */
	public static MetierEventType toScoop(NatureOuRaccourci nature) {
		MetierEventType type = new MetierEventType();
		type.setCode(nature.getCode());
		type.setLibelle(nature.getLabel());
		type.setCodeMM(nature.getCodeMM());
		type.setImage(nature.getImage());
		return type;
	}

	/**
	 * Only code and label are copied.
	 */
	public static PauseCause toScoop(PrismPause pause, Context context) {
		PauseCause cause = new PauseCause();
		cause.setCode(pause.getCode());
		cause.setLibelle(pause.getLibelle());
		return cause;
	}

	/**
	 * L'identifiant envoyé à SCOOP est l'idReference de l'événement : c'est lui qui revient dans
	 * les demandes de SCOOP et dans removeMetierEvents.
	 */
	public static MetierEvent toScoopMetierEvent(Evenement e) {
		MetierEvent metierEvent = new MetierEvent();
		metierEvent.setId(e.getIdReference());
		// id and tabletId both receive the same idReference.
		metierEvent.setTabletId(e.getIdReference());
		metierEvent.setDate(e.getDateCreation());
		// Without a nature, code and label both stay unset.
		if (e.getValeurNature() != null) {
			metierEvent.setCode(e.getValeurNature().getCode());
		}
		// The label comes from the nature catalogue by code, and an unknown code leaves the label
		// unset.
		NatureOuRaccourci nature = e.getValeurNature() != null
				? IdentificationControleurFactory.getInstance().natureForCode(e.getValeurNature().getCode())
				: null;
		if (nature != null) {
			metierEvent.setLibelle(nature.getLabel());
		}
		ValeurChampLocalisation localisation = e.getLocalisation();
		// An empty or missing trace leaves lon and lat unset. y[0] is read without a check, on the
		// assumption that y matches x.
		if (localisation != null && localisation.getX() != null && localisation.getX().length > 0) {
			metierEvent.setLon(localisation.getX()[0]);
			metierEvent.setLat(localisation.getY()[0]);
		}
		return metierEvent;
	}

	public static ModuleMetier fromScoop(int activityId) {
		// Zero or a negative id means no activity and returns null without calling ScoopUtils.
		if (activityId <= 0) {
			return null;
		}
		try {
			return ScoopUtils.instanceOf().getModuleMetier(activityId);
		} catch (ScoopException e) {
			return null;
		}
	}

	public static Utilisateur fromScoop(ScoopUser scoopUser) {
		if (scoopUser == null) {
			return null;
		}
		try {
			return ScoopUtils.instanceOf().getUtilisateur(scoopUser.getId());
		} catch (ScoopException e) {
			return null;
		}
	}

	public static Vehicule fromScoop(ScoopVehicle scoopVehicle) {
		if (scoopVehicle == null) {
			return null;
		}
		try {
			return ScoopUtils.instanceOf().getVehicule(scoopVehicle.getId());
		} catch (ScoopException e) {
			return null;
		}
	}

	public static Circuit fromScoop(ScoopCircuit scoopCircuit) {
		if (scoopCircuit == null) {
			return null;
		}
		try {
			return ScoopUtils.instanceOf().getCircuit(scoopCircuit.getId());
		} catch (ScoopException e) {
			return null;
		}
	}

	/**
	 * @return la main courante pour SCOOP, vide quand il n'y a pas de réponse
	 */
	public static ArrayList<DayBookElement> convertMainCouranteRepsone(MainCouranteReponse reponse) {
		ArrayList<DayBookElement> liste = new ArrayList<DayBookElement>();
		if (reponse != null && reponse.getValeurs() != null) {
			// Entries are copied in order as (date, valeur) pairs into new DayBookElement objects.
			for (MainCouranteReponse.EntreeDeMainCourante entree : reponse.getValeurs()) {
				liste.add(new DayBookElement(entree.date, entree.valeur));
			}
		}
		return liste;
	}
}
