package com.normetec.prismandroid.vue.evenements;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.util.ProfilUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste des natures (et raccourcis) proposées à la création d'un événement. Avec la ligne "voir plus", la
 * liste courte (natures du module métier en cours) alterne avec toutes les natures que le profil peut créer.
 * 
 */
public class NatureAdapter extends BaseAdapter {

	/**
	 * Side of a nature image, in pixels.
	 */
	private static final int TAILLE_IMAGE = 64;
	private Context context;
	private List<NatureOuRaccourci> natures;
	private List<NatureOuRaccourci> naturesAffichees = new ArrayList<NatureOuRaccourci>();
	private boolean afficheVoirPlus;
	private boolean voirTout;

	public NatureAdapter(Context context, List<NatureOuRaccourci> natures, boolean afficheVoirPlus) {
		this.context = context;
		this.natures = natures;
		this.afficheVoirPlus = afficheVoirPlus;
		// With the "voir plus" row the short list is shown first. Without it, all natures are
		// shown.
		if (afficheVoirPlus) {
			masquerAutres();
		} else {
			afficherTout();
		}
	}

	public boolean isVoirTout() {
		return voirTout;
	}

	/**
	 * Liste courte : les natures du module métier en cours
	 */
	public void masquerAutres() {
		voirTout = false;
		// The module is read on each call, so the short list follows the current module.
		ModuleMetier module = IdentificationControleurFactory.getInstance().getModuleMetier();
		naturesAffichees.clear();
		for (NatureOuRaccourci n : natures) {
			// The short list needs both the creation right and authorisation for the module.
			if (ProfilUtils.peutCreerEvenement(n) && ProfilUtils.estNatureAutorisee(module, n)) {
				naturesAffichees.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Toutes les natures que le profil peut créer
	 */
	public void afficherTout() {
		voirTout = true;
		naturesAffichees.clear();
		for (NatureOuRaccourci n : natures) {
			// The full list needs only the creation right.
			if (ProfilUtils.peutCreerEvenement(n)) {
				naturesAffichees.add(n);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row comes last. For example, 3 natures give 4 rows, and position 3 is the
		// "voir plus" row.
		return naturesAffichees.size() + (afficheVoirPlus ? 1 : 0);
	}

	/**
	 * @return la nature ou le raccourci, null pour la ligne "voir plus / voir moins"
	 */
	@Override
	public Object getItem(int position) {
		// Callers must test for null before treating the item as a nature.
		return position < naturesAffichees.size() ? naturesAffichees.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ligne = new LinearLayout(context);
		ligne.setGravity(Gravity.CENTER_VERTICAL);
		ligne.setPadding(8, 8, 8, 8);
		TextView libelle = new TextView(context);
		libelle.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
		NatureOuRaccourci n = (NatureOuRaccourci) getItem(position);
		if (n != null) {
			ImageView image = new ImageView(context);
			image.setImageBitmap(RessourcesControleurFactory.getInstance().getNatureImage(n));
			ligne.addView(image, new LinearLayout.LayoutParams(TAILLE_IMAGE, TAILLE_IMAGE));
			libelle.setPadding(16, 0, 0, 0);
			libelle.setText(n.getLabel());
		} else {
			// The label gives the action the row will perform: "voir moins" while everything is
			// shown.
			libelle.setText(voirTout ? "Voir moins..." : "Voir plus...");// $NON-NLS-1$ $NON-NLS-2$
		}
		ligne.addView(libelle);
		return ligne;
	}

}
