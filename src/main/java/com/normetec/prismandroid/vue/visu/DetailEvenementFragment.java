package com.normetec.prismandroid.vue.visu;

import androidx.fragment.app.Fragment;

/**
 * Détail d'un évènement de la liste. Son hôte ({@link VisuEvenementsActivity}) revient à la liste
 * par {@link DetailEvenementHost#retourListe()}.
 */
public class DetailEvenementFragment extends Fragment {

	/**
	 * Interface HOTE pour cette vue.
	 */
	public interface DetailEvenementHost {
		/**
		 * Réaffiche la liste des évènements à la place du détail.
		 */
		void retourListe();

		/**
		 * @return vrai quand la liste et le détail sont affichés côte à côte
		 */
		boolean modePaysage();
	}
}
