package gls.outils.ui;

import symelin.CartesG2;
import symelin.Enregistrement;
import symelin.ICouche;

import gls.geometry.GeoPoint;
import gls.localisation.LocalisationInfo;
import gls.outils.ConstantesGLS;
import gls.outils.GLS;
import gls.outils.fichier.FichierINFOBULLE;

import java.util.Vector;

/**
 * Une infobulle dont les labels correspondent à des champs de couches. Les
 * champs à charger et la couche peuvent être fournis par le fichier
 * infobulles sinon l'infobulle charge toutes les couches et en utilise la
 * première variable.
 */
public class InfoBulleCouche
		extends InfoBulle {

	/**
	 * Liste de labels par couches
	 */
	protected Vector listeCouchesRecherche;

	/**
	 * Creation d'une nouvelle InfoBulle
	 * @param cartes CartesG2
	 * @param nomFichier le chemin du fichier infobulles
	 */
	public InfoBulleCouche(CartesG2 cartes,String nomFichier) {
		super(cartes);
		initialiser(nomFichier);
	}

	/**
	 * Creation d'une infobulle sans fichier. Chargement de toutes les couches
	 * utiles.
	 * @param cartes CartesG2
	 */
	public InfoBulleCouche(CartesG2 cartes) {
		super(cartes);
		initialiser();
	}

	/**
	 * Initialisation sans fichier.
	 */
	protected void initialiser() {

		listeCouchesRecherche = new Vector();

		ICouche couche;

		for (int i = 0; i < cartes.getNbcouches(); ++i) {
			couche = cartes.getCouche(i);

            // One default label per layer, in layer order; layers with no variables still get an
            // entry, but it holds no layer name.
            listeCouchesRecherche.add(new CoucheLabel(couche));
		}
	}

	/**
	 * Initialisation depuis un fichier infobulles
	 * @param nomFichier
	 */
	private void initialiser(String nomFichier) {

		FichierINFOBULLE fichier = new FichierINFOBULLE(nomFichier);

		if (fichier.estVide()) {

			// Fichier vide : toutes les couches
			LocalisationInfo.ecrireLog("+--> Le fichier infobulles est vide. Chargement de toutes les couches");
			initialiser();
		} else {
			LocalisationInfo.ecrireLog("+--> Le fichier infobulles n'est pas vide " + fichier.getNbChamps());
			listeCouchesRecherche = new Vector();

			for (int i = 0; i < fichier.getNbChamps(); ++i) {
				Vector voChamps = fichier.getChamps(i);

				if (voChamps != null) {
					LocalisationInfo.ecrireLog("+--> Le vecteur nest pas nul "+voChamps);
					// The three casts assume the file reader returns its field vector as indices,
					// then labels, then images, in that order.
					listeCouchesRecherche.add(new CoucheLabel(
							fichier.getCouche(i), // Nom de la couche
							(int[]) voChamps.get(0), // Indices des variables à
							// afficher
							(String[]) voChamps.get(1), // Les libellés
							(String[]) voChamps.get(2))); // Les images
				}
			}
		}
	}

	/**
	 * Recherche de objets graphiques. Tous les objets à afficher sont reunis
	 * dans un Vector de LabelChamps. Chaque LabelChamps contient :
	 * 		1er : Le libellé de l'objet recherché.
	 * 		2ème : la référence de l'image.
	 * @param p coordonnée du point à l'écran
	 * @return un Vector l'ensemble des objets à afficher.
	 */
	public Vector<LabelChamps> getLabels(GeoPoint p) {

		int[] associations;
		Enregistrement enreg;
		CoucheLabel chlab;
		ICouche couche;
        
		Vector<LabelChamps> voGlobal = new Vector<LabelChamps>();

		if (listeCouchesRecherche == null) {
			return voGlobal;
		}

        LocalisationInfo.ecrireLogDebug("Nb couche label "+listeCouchesRecherche.size());

		for (int i = 0; i < listeCouchesRecherche.size(); ++i) {
			// Categorie de recherche
			chlab = (CoucheLabel) listeCouchesRecherche.get(i);

			// Layers are looked up by name on every call, so a layer named in the file but absent
			// from the map is skipped here rather than at load time.
			couche = cartes.getCouche(chlab.getCouche());

			// Hidden layers add no labels, so what the tooltip shows follows the current display
			// state.
			if ((couche == null)||!couche.isVisible()) {
				continue;
			}
			// Recherche le point le plus proche
			associations = couche.getCont().getAllNumEntXYPlusProche(((float)p.getX()), ((float)p.getY()), DISTANCE_ACCROCHE);

			// No object within DISTANCE_ACCROCHE of the point; go to the next layer.
			if (GLS.estVide(associations)) {
				continue; // ----------------->
			}

			// Recherche des champs de la couche
			for (int j = 0; j < associations.length; j++) {

				// An index outside 0..getNbval()-1 is treated as "no record" rather than read, so
				// a bad match from the spatial search is dropped.
				if ((associations[j] >= 0)
						&& (associations[j] < couche.getDon().getNbval())) {
					enreg = couche.getDon().getEnreg(associations[j]);
				} else {
					enreg = null;
				}

				if (enreg == null) {
					continue; // ----------------->
				}
				// Liste des labels résultant
				Vector voLibelles = new Vector();
				Vector voImages = new Vector();

				// The result always holds two vectors of equal length: labels at 0, images at 1,
				// paired by index.
				Vector vResu = chlab.getLabels(enreg);
				voLibelles = (Vector) vResu.get(0);
				voImages = (Vector) vResu.get(1);

				if (voLibelles.size() == 0) { // Aucun libellé
					continue; // ------------------------------>
				}

				// Walking backwards makes labels go in from the last field to the first;
				// duplicates (same label and image) across records and layers are kept only once.
				for (int k = voLibelles.size() - 1; k >= 0; --k) {

					String libelle = (String) voLibelles.get(k);
					String image = (String) voImages.get(k);

					if ((!ConstantesGLS.estVide(libelle))
							&& (!estDejaPresent(libelle, image, voGlobal))) {

						voGlobal.add(new LabelChamps(libelle, image));
					}
				}
			}
		}

		return voGlobal;
	}

	/**
	 * Une Class de stockage des labels correspondant à des champs d'une couche
	 * issus du fichier infobulles.
	 * Structure :
	 *		- Nom de la couche
	 *		- Liste des indices des variables à extraire de la couche
	 *		- Le libellé pour chaque variable
	 *		- L'image correspondante
	 */
	public class CoucheLabel {

		// Nom de la couche
		private String couche;

		// Le tableau des indices de variables à afficher
		private int[] indices;
		// Le tableau des libellés des variables
		private String[] libelles;
		// Le tableau des images correspondantes
		private String[] images;
		// Flag : existe-t-il plusieurs labels ?
		private boolean multiLabel;

		/**
		 * Constructeur par defaut d'une coucheLabel : utilise la première
		 * variable avec le nom de la couche pour libelle.
		 * @param couche ICouche
		 */
		public CoucheLabel(ICouche couche) {
			// Without any variable there is nothing to show at index 0, so all fields stay null.
			if ((couche == null) || couche.getDon().getNbvar() <= 0) {
				return; // ----------------->
			}

			this.couche = couche.getNom();
			// Default label: first variable, prefixed with the layer name, e.g. layer "Routes"
			// gives "Routes : " followed by the value.
			indices = new int[] { 0 };
			libelles = new String[] { couche.getNom() + " : " };
			images = new String[] { "" };
			multiLabel = false;
		}

		/**
		 * Constructeur complet de la classe
		 * @param couche String le nom de la couche
		 * @param indices int[] les indices des variables
		 * @param libelles String[] les libelles des variables
		 * @param images String[] les images correspondantes
		 * @param multi boolean oui si plusieurs labels
		 */
		public CoucheLabel(String couche,int[] indices,String[] libelles,String[] images,boolean multi) {
			this.couche = couche;
			this.indices = indices;
			this.libelles = libelles;
			this.images = images;
			multiLabel = multi;
		}

		/**
		 * Constructeur complet de la classe
		 * @param couche String le nom de la couche
		 * @param indices int[] les indices des variables
		 * @param libelles String[] les libelles des variables
		 * @param images String[] les images correspondantes
		 */
		public CoucheLabel(String couche, int[] indices, String[] libelles,
				String[] images) {
			this.couche = couche;
			this.indices = indices;
			this.libelles = libelles;
			this.images = images;
			// Several indices means one label per variable; a single index gives a single label.
			multiLabel = indices.length > 1;
		}

		/**
		 * @return int[]
		 */
		public int[] getIndices() {
			return indices;
		}

		/**
		 * @return String[]
		 */
		public String[] getLibelles() {
			return libelles;
		}

		/**
		 * @return String
		 */
		public String getCouche() {
			return couche;
		}

		/**
		 * Recherche de la liste des labels d'un enregistrement qui correspondent
		 * aux valeurs d'indices, libelles et images.
		 *
		 * @param enregistrement Enregistrement.
		 * @return Vector 2 vector<pre>
		 * 		v[0] = vector des libellés
		 * 		v[1] = vector d'images </pre>
		 */
		@SuppressWarnings("unchecked")
		public Vector getLabels(Enregistrement enregistrement) {

			Vector voResultats = new Vector();
			Vector voLibelles = new Vector();
			Vector voImages = new Vector();

			// In multi-label mode each non-empty value yields its own label with its own image;
			// empty values are left out, so the result may be empty.
			if (multiLabel) {
				// Un libellé par valeur

				for (int i = 0; i < indices.length; ++i) {
					// indices, libelles and images must have the same length, since index i is
					// read in all three.
					String libelle = enregistrement.getValeur(indices[i]).trim();

					if (!ConstantesGLS.estVide(libelle)) {
						voLibelles.add(libelles[i] + libelle);
						voImages.add(images[i]);
					}
				}
			} else {
				// Un seul libellé
				String texte = "";

				// In single-label mode the non-empty values are joined into one text, e.g. "Nom :
				// " + "A1" and "PR : " + "12" give "Nom : A1PR : 12".
				for (int i = 0; i < indices.length; ++i) {
					String libelle = enregistrement.getValeur(indices[i]).trim();

					if (!ConstantesGLS.estVide(libelle)) {
						texte = texte + libelles[i] + libelle;
					}
				}

				// Always exactly one entry here, possibly an empty string, which the caller then
				// filters out; its image is always the first one.
				voLibelles.add(texte);
				voImages.add(images[0]);
			}

			voResultats.add(voLibelles);
			voResultats.add(voImages);
			return voResultats;
		}
	}

}
