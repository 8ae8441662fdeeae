package com.normetec.prismandroid.vue;

import android.view.View;
import android.widget.Button;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;

/**
 * Passe le bouton d'action permanente de l'activité principale d'un mode à l'autre. L'étiquette
 * (tag) du bouton nomme le mode en cours.
 */
public class ActionPermanenteView {

	/** Mode capture de positions GPS. */
	public static final String TAG_CAPTURE_GPS = "captureGps";
	/** Mode validation d'un point de passage proche. */
	public static final String TAG_POINT_PASSAGE = "pointPassage";
	/** Mode relevé de l'état de la chaussée (viabilité hivernale). */
	public static final String TAG_ETAT_VH = "etatvh";

	private final PrismAndroidActivity activity;
	private final Button bouton;

	ActionPermanenteView(PrismAndroidActivity activity, Button bouton) {
		this.activity = activity;
		this.bouton = bouton;
	}

	public View getButtonView() {
		return bouton;
	}

	/**
	 * Common setup: shows zoneSud and the button, and stores the mode in the tag. An icone of 0
	 * removes the left icon.
	 */
	private void initVue(String tag, String libelle, int fond, int icone) {
		activity.findViewById(R.id.zoneSud).setVisibility(View.VISIBLE);
		bouton.setVisibility(View.VISIBLE);
		bouton.setTag(tag);
		bouton.setText(libelle);
		bouton.setContentDescription(libelle);
		bouton.setBackgroundColor(activity.getColor(fond));
		bouton.setCompoundDrawablesWithIntrinsicBounds(icone == 0 ? null : activity.getDrawable(icone), null, null, null);
	}

	public void initVueCaptureGps() {
		initVue(TAG_CAPTURE_GPS, activity.getString(R.string.captureGPS), R.color.red, R.drawable.capturegps);
		bouton.setOnClickListener(v -> ActionUtils.captureGPS(activity, PrismUtils.getDernierePosition(), bouton));
		bouton.setOnLongClickListener(new CaptureLongClickListener(activity));
		activity.miseAJourLibelleCaptureGPS();
	}

	public void initVuePointParticulier(String libelle) {
		// 0: no icon in this mode.
		initVue(TAG_POINT_PASSAGE, libelle, R.color.C3, 0);
		bouton.setOnClickListener(v -> activity.getMiseAJourLocalisationTempsReel().actionValidationPointPassage());
		// Returning true consumes the long click, so no short click follows it.
		bouton.setOnLongClickListener(v -> {
			activity.getMiseAJourLocalisationTempsReel().actionValidationPointPassageClicLong();
			return true;
		});
	}

	public void initVueVhReleveChaussee() {
		// Sans nature d'état de la chaussée, ni bouton ni zone (comme VhActivity.setActionPermanente).
		if (PrismUtils.getNature("etatvh") == null) {
			activity.findViewById(R.id.zoneSud).setVisibility(View.GONE);
			return;
		}
		initVue(TAG_ETAT_VH, PrismUtils.getNature("etatvh").getLabel(), R.color.C1, 0);
		bouton.setOnClickListener(v -> ActionUtils.creationEvenement(activity, "etatvh"));
		// Clears any long-click listener left by a previous mode.
		bouton.setOnLongClickListener(null);
	}
}
