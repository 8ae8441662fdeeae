package com.normetec.prismandroid.vue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAvecDistance;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.BarreauVH;

import java.util.Locale;

/**
 * Mise à jour de la localisation en temps réel de l'activité principale : libellé de
 * localisation, couleur du barreau en viabilité hivernale, notifications du bouton d'action
 * permanente (point de passage, zone de fauchage).
 */
public class MiseAJourLocalisationTempReelActivity extends MiseAJourLocalisationTempReel {

	private final PrismAndroidActivity activity;
	private final TextView libelleLocalisation;
	private final Button boutonValidationPointPassage;
	/** Dernier état de zone de fauchage notifié, pour ne notifier que les changements. */
	private int etatZoneFauchage = 0;

	public MiseAJourLocalisationTempReelActivity(PrismAndroidActivity activity, TextView libelleLocalisation,
			Button boutonValidationPointPassage) {
		super(activity);
		this.activity = activity;
		this.libelleLocalisation = libelleLocalisation;
		this.boutonValidationPointPassage = boutonValidationPointPassage;
	}

	public View getBoutonValidationPointPassage() {
		return boutonValidationPointPassage;
	}

	/**
	 * Valide tout de suite le point de passage proche.
	 */
	public void actionValidationPointPassage() {
		ZoneSensibleAvecDistance proche = getPointPassageProche();
		// Nothing happens when no point de passage is close.
		if (proche != null) {
			ActionUtils.validationPointPassageProche(activity, this, proche.z, boutonValidationPointPassage, null);
		}
	}

	/**
	 * Demande un commentaire avant de valider le point de passage proche.
	 */
	public void actionValidationPointPassageClicLong() {
		if (getPointPassageProche() != null) {
			SaisieParametres.saisieValidationPointPassage(this);
		}
	}

	@Override
	protected void changerLocalisation(final String localisation, final BarreauVH br) {
		// Evaluated before posting, so the UI block uses the value from this call.
		final boolean message = afficheMessageBarreauModifie(br);
		activity.runOnUiThread(() -> {
			libelleLocalisation.setText(localisation);
			// The colour is set only in VH and for a status found in mapColorCCH. Otherwise the
			// previous background stays.
			if (PrismUtils.estEnVH() && br != null && mapColorCCH.containsKey(br.getStatus())) {
				libelleLocalisation.setBackgroundColor(activity.getColor(mapColorCCH.get(br.getStatus())));
			}
			if (message && br != null && br.estMisAJour()) {
				AfficheMessage.affiche(activity, libelleLocalisation, PrismUtils.getLibelleBarreau(br) + " --> " + br.getStatus());
			}
		});
		// Runs on the calling thread, not inside the posted block.
		afficherZonePointPassageProche();
	}

	@Override
	public void afficherZonePointPassageProche() {
		if (PrismUtils.validationPointPassageAuto()) {
			if (pointPassageProche != null) {
				activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.POINT_PASSAGE, 1,
						pointPassageProche.z.getDescription() + getLocalisationPointPassage(), pointPassageProche.z);
			} else {
				// 0 clears the point de passage notification once none is close.
				activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.POINT_PASSAGE, 0, null, null);
			}
		}
		if (PrismUtils.estGestionZoneSensibleFauchage() && serviceLocalisation != null) {
			int etat = getEtatZoneFauchage();
			// Notified only on a change, so the same state is not sent again at every position
			// update.
			if (etat != etatZoneFauchage) {
				etatZoneFauchage = etat;
				activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.ZONE_FAUCHAGE, etat, null, zsProximite);
			}
		}
	}

	/**
	 * 0 hors zone ; en zone, l'alerte de la plante ou de l'obstacle que nomme la description, sinon
	 * 3 (fauchage en cours) ou 1 (fauchage arrêté).
	 */
	private int getEtatZoneFauchage() {
		if (zsProximite == null || !zsProximite.estDedans()) {
			return 0;
		}
		// When both sides are inside, vd wins.
		ZoneSensibleAvecDistance zone = zsProximite.estVdDedans() ? zsProximite.vd : zsProximite.vg;
		// Lower-cased with a fixed locale, so matching does not depend on the tablet language.
		String description = zone.z.getDescription() == null ? "" : zone.z.getDescription().toLowerCase(Locale.FRANCE);
		// Order matters: a description that names several of these gets the first match.
		if (description.contains("ambroisie")) {
			return IActionPermanente.ACTION_ETAT.FAUCHAGE_AMBROISIES.getValue();
		} else if (description.contains("invasive")) {
			return IActionPermanente.ACTION_ETAT.FAUCHAGE_PLANTES_INVASIVES.getValue();
		} else if (description.contains("obstacle")) {
			return IActionPermanente.ACTION_ETAT.FAUCHAGE_OBSTACLE.getValue();
		}
		return serviceLocalisation.getEtatActiviteSuivi() ? 3 : 1;
	}
}
