package symelin;

import symelin.texture.TextureImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Classe de base réalisant la jointure entre les informations géométriques et les numériques.
 * Elle fournit les méthodes associées.
 */
public abstract class Couche implements ICouche {

	public static final char CLASSES = 'c';

	public static final char DEFAUT = 'd';

	public static final char MODALITES = 'u';

	public static final char SYMBOLES = 's';

	protected static Logger logger = Logger.getLogger("symelin.Couche");

	// Associations entre le type de symbole et le caractère associé
	public static char QUANTILES = 'q';

	public static char EGALE_AMPLI = 'a';

	public static char MOYENNES_EMB = 'u';

	public static char STANDARD = 's';

	static int num = 0;

	private Color coloretiquettes; // Etiquette de la couche - couleur

	private Font fontetiquettes; // Etiquette de la couche - Font

	protected LiensCD lien;

	private int nbetiquettes; // Etiquette de la couche - distance

	private int nbicone; // taille de l'icône associée à une entité

	protected String nom; // nom de la couche (celui donné par l'utilisateur)

	private int numlien;

	private int numtheme;

	private int numvar; // numéro de la var cartographiée

	protected int numvaretiquettes; // Etiquette de la couche - variable étiq.

	private int posetiquettes; // Etiquette de la couche - position

	private int posicone;

	protected float seuilAffichageLibelleMax;

	protected float seuilAffichageLibelleMin;

	float seuilafficheMax;

	float seuilafficheMin; // niveau de réduction en deça duquel la couche ne

	// sera plus affichée

	private boolean[] tabentvisible; // si true, endité visible

	private String[] tabetiquettes; // tab des étiquettes (élaboré lors de

	// l'ouverture du fichier de donnée)

	protected TextureImage texture;

	private char type;

	protected boolean affichageGestionCouches = true;
	// Le chemin est en pointillé
	protected boolean enPointille = false;

	public boolean isEnPointille() {
		return enPointille;
	}

	public void setEnPointille(boolean enPointille) {
		this.enPointille = enPointille;
		// The flag is kept both here and in the style, so both must be changed together to stay in
		// step.
		style.setEnPointille(enPointille);
	}

	protected Graphics2D imageLabel = null;

	private boolean concatenationEtiquetteMobile = false;

	private int[] indiceEtiquetteMobile = null;

	public void setImageLabel(Graphics2D image) {
		imageLabel = image;
	}

	private boolean coucheSelectionnee = false;

	private boolean libelleAuDessus = true;

	protected boolean selection = false; // si true la couche est

	// sélectionnée

	protected boolean visible = true; // si true la couche est visible

	protected boolean chevauchement = false;

	// défaut : visible
	protected boolean etiquetteVisible = true;

	protected CoucheStyle style = new CoucheStyle();

	public void setSeuilAffichageLibelle(float min, float max) {
		seuilAffichageLibelleMin = min;
		seuilAffichageLibelleMax = max;
	}

	protected void construit(LiensCD lien, int numvar, String nom, float seuilafficheMin,
			float seuilafficheMax, int nbicone, int posicone, int numvaretiquettes, int nbetiquettes,
			int posetiquettes, Font fontetiquettes, Color coloretiquettes) {
		this.lien = lien;
		this.numvar = numvar;
		this.nom = nom;
		this.seuilafficheMin = seuilafficheMin;
		this.seuilafficheMax = seuilafficheMax;
		this.visible = true;
		this.selection = false;
		// The visibility array is sized from the container's entity count, so the link must be set
		// on the line above first; getCont() dereferences lien and fails when it is null.
		tabentvisible = new boolean[getCont().getNbent()];
		for (int i = 0; i < tabentvisible.length; i++)
			tabentvisible[i] = true;
		this.nbicone = nbicone;
		this.posicone = posicone;
		this.fontetiquettes = fontetiquettes;
		this.coloretiquettes = coloretiquettes;
		this.posetiquettes = posetiquettes;
		this.nbetiquettes = nbetiquettes;
		setEtiquettes(numvaretiquettes);
		// This overload makes the label display thresholds default to the layer display
		// thresholds, and it is the only one that forces labels above.
		this.seuilAffichageLibelleMin = this.seuilafficheMin;
		this.seuilAffichageLibelleMax = this.seuilafficheMax;
		setLibelleAuDessus(true);
	}
	
	public void setEtiquetteVisible(boolean vis) {
		etiquetteVisible = vis;
	}
	

	protected void construit(LiensCD lien, int numvar, String nom, float seuilafficheMin,
			float seuilafficheMax, int nbicone, int posicone, int numvaretiquettes, boolean etiquetteVisible,
			float seuilAffichageLibelleMin, float seuilAffichageLibelleMax, 
			int nbetiquettes, int posetiquettes, Font fontetiquettes,
			Color coloretiquettes) {
		this.lien = lien;
		this.numvar = numvar;
		this.nom = nom;
		this.seuilafficheMin = seuilafficheMin;
		this.seuilafficheMax = seuilafficheMax;
		this.visible = true;
		this.selection = false;
		tabentvisible = new boolean[getCont().getNbent()];
		for (int i = 0; i < tabentvisible.length; i++)
			tabentvisible[i] = true;
		this.nbicone = nbicone;
		this.posicone = posicone;
		this.fontetiquettes = fontetiquettes;
		this.coloretiquettes = coloretiquettes;
		this.posetiquettes = posetiquettes;
		this.nbetiquettes = nbetiquettes;
		setEtiquettes(numvaretiquettes);
		this.etiquetteVisible = etiquetteVisible;
		// Only this overload takes label thresholds that are separate from the layer display
		// thresholds.
		this.seuilAffichageLibelleMin = seuilAffichageLibelleMin;
		this.seuilAffichageLibelleMax = seuilAffichageLibelleMax;
	}
	
	protected void construit(LiensCD lien, int numvar, String nom, float seuilafficheMin,
			float seuilafficheMax, int nbicone, int posicone, int numvaretiquettes, boolean etiquetteVisible,
			int nbetiquettes, int posetiquettes, Font fontetiquettes,
			Color coloretiquettes) {
		this.lien = lien;
		this.numvar = numvar;
		this.nom = nom;
		this.seuilafficheMin = seuilafficheMin;
		this.seuilafficheMax = seuilafficheMax;
		this.visible = true;
		this.selection = false;
		tabentvisible = new boolean[getCont().getNbent()];
		for (int i = 0; i < tabentvisible.length; i++)
			tabentvisible[i] = true;
		this.nbicone = nbicone;
		this.posicone = posicone;
		this.fontetiquettes = fontetiquettes;
		this.coloretiquettes = coloretiquettes;
		this.posetiquettes = posetiquettes;
		this.nbetiquettes = nbetiquettes;
		setEtiquettes(numvaretiquettes);
		this.etiquetteVisible = etiquetteVisible;
		this.seuilAffichageLibelleMin = this.seuilafficheMin;
		this.seuilAffichageLibelleMax = this.seuilafficheMax;
	}

	/**
	 * Change le nom attribué à la couche par l'utilisateur.
	 * 
	 * @param nom
	 *            Nom de la couche.
	 */
	public final void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * Permet d'affecter une variable du fichier de données pour les étiquettes.
	 * 
	 * @param numvaretiquettes
	 *            Numéro de la variables servant à définir les étiquettes.
	 */
	public final void setEtiquettes(int numvaretiquettes) {
		// première analyse du fichier de données pour déterminer les
		// étiquettes
		IFichierDon don = getDon();
		IFichierCont cont = getCont();
		LiensCD liens = getLiens();
		// The label array is rebuilt from scratch on each call, so it always matches the
		// container's current entity count; callers that add or remove entities call this
		// afterwards for that reason.
		tabetiquettes = new String[cont.getNbent()];
		// Any variable number outside 0..getNbvar()-1, including -1, clears every label to "" and
		// stores -1, so getEtiquette then returns "" for all entities.
		if ((numvaretiquettes > -1) && (numvaretiquettes < don.getNbvar())) {
			String[] tabvalcolonne = don.getColonne(numvaretiquettes)
					.getValeursToString();
			int numdon;
			for (int nument = 0; nument < cont.getNbent(); nument++) {
				// Entities with no linked data record (numdon of -1) get an empty label rather
				// than a missing entry, so tabetiquettes never holds null after this loop.
				numdon = liens.getNumDon(nument);
				if (numdon > -1) {
					// A record index beyond the column length is caught here and turned into an
					// empty label instead of aborting the whole pass.
					try {
						tabetiquettes[nument] = tabvalcolonne[numdon];
					} catch (Exception ex) {
						tabetiquettes[nument] = "";
					}
				} else
					tabetiquettes[nument] = ""; // valeur non trouvée
			}
			this.numvaretiquettes = numvaretiquettes;
		} else {
			for (int nument = 0; nument < cont.getNbent(); nument++) {
				tabetiquettes[nument] = "";
			}
			this.numvaretiquettes = -1;
		}
	}

	/**
	 * Permet d'obtenir l'étiquette associée à un objet de cette couche.
	 * 
	 * @param nument
	 *            Numéro de l'objet pour lequel on veut connaître l'étiquette.
	 * @return Etiquette.
	 */
	public final String getEtiquette(int nument) {
		// The index is checked against the array, so an out-of-range or -1 entity number yields ""
		// rather than an exception.
		if (numvaretiquettes > -1 && nument > -1 && nument < tabetiquettes.length)
			return tabetiquettes[nument];
		else
			return "";
	}

	/**
	 * Permet d'obtenir la fonte servant à dessiner les étiquettes de la couche.
	 * 
	 * @return Fonte (de type Font) définissant l'aspect des étiquettes de la couche.
	 */
	public final Font getFontEtiquette() { // Etiquette - getFont
		return fontetiquettes;
	}

	/**
	 * Permet d'affecter une fonte servant à dessiner les étiquettes de la couche.
	 * 
	 * @param fontetiquettes
	 *            Fonte (Font) définissant l'aspect des étiquettes de la couche.
	 */
	public final void setFontEtiquette(Font fontetiquettes) {
		// Etiquette - setFont
		this.fontetiquettes = fontetiquettes;

		// The loop is bounded by the container's current entity count, so entities added or
		// removed since the layer was built are handled by this font change.
		for (int i = 0; i < this.getLiens().getCont().getNbent(); i++) {
			this.getLiens().getCont().getEnt(i).changementFont(fontetiquettes);
		}
	}

	/**
	 * Permet d'obtenir la couleur servant à dessiner les étiquettes de la couche.
	 * 
	 * @return Couleur (Color).
	 */
	public final Color getColorEtiquette() { // Etiquette - getColor
		return coloretiquettes;
	}

	/**
	 * Permet d'affecter une couleur servant à dessiner les étiquettes de la couche.
	 * 
	 * @param coloretiquettes
	 *            Couleur (Color).
	 */
	public final void setColorEtiquette(Color coloretiquettes) { // Etiquette
		// -
		// setColor
		this.coloretiquettes = coloretiquettes;
	}

	/**
	 * Permet d'obtenir la position des etiquettes par rapport à l'objet auquels elles se
	 * rapportent.
	 * 
	 * @return Nombre décrivant la position.
	 */
	public final int getPosEtiquette() { // Etiquette
		return posetiquettes;
	}

	/**
	 * Permet d'affecter la position des etiquettes par rapport à l'objet auquels elles se
	 * rapportent.
	 * 
	 * @param posetiquette
	 *            Nombre décrivant la position.
	 */
	public final void setPosEtiquette(int posetiquette) { // Etiquette
		this.posetiquettes = posetiquette;
	}

	/**
	 * Permet d'obtenir la distance entre les etiquettes et l'objet auquelles elles se
	 * rapportent.
	 * 
	 * @return Entier représentant la distance.
	 */
	public final int getNbEtiquette() { // Etiquette
		return nbetiquettes;
	}

	/**
	 * Permet d'affecter la distance entre les etiquettes et l'objet auquelles elles se
	 * rapportent.
	 * 
	 * @param nbetiquette
	 *            Entier représentant la distance.
	 */
	public final void setNbEtiquette(int nbetiquette) { // Etiquette
		this.nbetiquettes = nbetiquette;
	}

	/**
	 * Permet d'obtenir la position des icônes par rapport à l'objet auquelles elles se
	 * rapportent.
	 * 
	 * @return Nombre décrivant la position.
	 */
	public final int getPosIcone() {
		return posicone;
	}

	/**
	 * Permet d'affecter la position des icônes par rapport à l'objet auquels elles se
	 * rapportent.
	 * 
	 * @param posicone
	 *            Nombre décrivant la position.
	 */
	public final void setPosIcone(int posicone) {
		this.posicone = posicone;
	}

	/**
	 * Permet d'obtenir la taille des icônes.
	 * 
	 * @return Entier représentant la taille.
	 */
	public final int getNbIcone() {
		return nbicone;
	}

	/**
	 * Permet d'affecter la taille des icônes.
	 * 
	 * @param nbicone
	 *            Entier représentant la taille.
	 */
	public final void setNbIcone(int nbicone) {
		this.nbicone = nbicone;
	}

	/**
	 * Calling this without an argument flips the current selection state rather than setting it.
	 */
	public void setSelection() {
		selection = !selection;
	}

	/**
	 * Rend une couche sélectionnée ou non.
	 * 
	 * @param isselection
	 *            Si true la couche est sélectionnée, non-sélectionnée autrement.
	 */
	public void setSelection(boolean isselection) {
		selection = isselection;
	}

	/**
	 * Rend la couche visible ou non.
	 * 
	 * @param isvisible
	 *            Si true la couche est visible, non-visible autrement.
	 */
	public void setVisible(boolean isvisible) {
		visible = isvisible;
	}

	/**
	 * Calling this without an argument flips the current visibility.
	 */
	public final void setVisible() {
		visible = !visible;
	}

	/**
	 * Rend un objet visible ou non sur la couche.
	 * 
	 * @param nument
	 *            Numero de l'objet.
	 * @param visible
	 *            Si true l'objet est visible, non-visible autrement.
	 */
	public final void setEntVisible(int nument, boolean visible) {
		lien.getCont().setEntVisible(nument, visible);
	}

	public final boolean isEntVisible(int nument) {
		// Test si l'entité est visible ou non
		return lien.getCont().isEntVisible(nument);
	}

	public final boolean isEntSelectionne(int nument) {
		return lien.getCont().isEntSelectionne(nument);
	}

	public final void setEntSelectionne(int nument, boolean selected) {
		lien.getCont().setEntSelectionne(nument, selected);
	}

	/**
	 * Permet d'obtenir le seuil de réduction en dessous duquel la couche n'est plus
	 * affichée.
	 * 
	 * @return Seuil (Float) de réduction (par rapport à la taille de départ).
	 */
	public final float getSeuilAffichageMin() {
		// Zoom les couche vont commencer à s'afficher
		return seuilafficheMin;
	}

	/**
	 * Permet d'obtenir le seuil de zoom au delà duquel la couche n'est plus affichée.
	 * 
	 * @return Seuil (Float) de zoom (par rapport à la taille de départ).
	 */
	public final float getSeuilAffichageMax() {
		// Zoom maximum jusque les couches s'afficheront
		return seuilafficheMax;
	}

	/**
	 * Permet d'obtenir le nom de la couche.
	 * 
	 * @return nom de la couche
	 */
	public final String getNom() {
		return nom;
	}

	/**
	 * Permet d'obtenir le numéro de la variable d'affichage thématique courante.
	 * 
	 * @return Numéro de la variable d'affichage thématique couramment utilisée.
	 */
	public final int getNumVar() {
		return numvar;
	}

	public final Variable getVar() {
		return getDon().getVar(numvar);
	}

	public final FichierCont getCont() {
		if (lien == null) {
			logger.debug("Lien vide pour la couche " + nom);
		}
		return (FichierCont) lien.getCont();
	}

	public final IFichierDon getDon() {
		if (lien == null) {
			logger.debug("Lien vide pour la couche " + nom);
		}
		return lien.getDon();
	}

	public final LiensCD getLiens() {
		return lien;
	}

	public void seLiens(LiensCD lien) {
		this.lien = lien;
	}

	public final boolean isSelection() {
		return selection;
	}

	public final boolean isVisible() {
		return visible;
	}

	public abstract void dessine(Graphics2D g2d, double zoom, Vector vObjets);

	public final int getNumEntXY(float x, float y, double echelle) {
		// renvoie le numéro d'entité pour la coordonnée XY
		// ou -1 si rien
		return getCont().getNumEntXY(x, y, echelle);
	}

	public final int[] getAllNumEntXY(float x, float y, double echelle) {
		return getCont().getAllNumEntXY(x, y, echelle);
	}

	public final int[] getAllNumEntXY(float[] x, float[] y, double echelle) {
		return getCont().getAllNumEntXY(x, y, echelle);
	}

	public final int[] getAllNumEntXYfromCartes(
			Cartes compCarte, int xmDepart, int ymDepart) {
		FichierCont cont = getCont();
		int[] trouve = new int[0];
		// The map scale is inverted so pixel tolerances become real-world distances; with a scale
		// of 0.5, echelle is 2 and a 4-pixel radius covers 8 real units.
		double echelle = 1 / compCarte.getEchelle();
		Point2D.Float pdepart = compCarte
				.getPointInReelXY(xmDepart, ymDepart);
		float xreldepart = pdepart.x;
		float yreldepart = pdepart.y;
		// Container types without a case here leave the result as an empty array.
		switch (cont.getType()) {
		case 's':
			// A tolerance of 0 means the point must fall inside the entity itself.
			trouve = cont.getAllNumEntXY(xreldepart, yreldepart, 0);
			break;
		case 'p':
			// prise en compte du trait
			int[] longueurs = getTrait();
			int[] tempo = new int[cont.getNbent()];
			int ntrouve = 0;
			for (int i = 0; i < cont.getNbent(); i++) {
				if (getNumClasse(i) > -1)
					if (cont.estDedans(i, xreldepart, yreldepart, (longueurs[getNumClasse(i)] * echelle) / 2.0f) > -1.0f) {
						tempo[ntrouve++] = i;
					}
			}
			// Matches are gathered in a buffer sized for every entity, then copied to an array of
			// exactly the number found.
			trouve = new int[ntrouve];
			for (int i = 0; i < ntrouve; i++)
				trouve[i] = tempo[i];
			break;
		case 'l':
			int rayontemp = 4;
			trouve = cont.getAllNumEntXY(xreldepart, yreldepart, rayontemp * echelle);
			break;
		}
		return trouve;
	}

	public final int getNumEntXYfromCartes(Cartes compCarte, int xmDepart,
			int ymDepart) {
		// renvoie le numéro d'entité pour la coordonnée XY
		// ou -1 si rien
		int num = -1;
		double echelle = 1 / compCarte.getEchelle();
		Point2D.Float pdepart = compCarte.getPointInReelXY(xmDepart, ymDepart);
		float xreldepart = pdepart.x;
		float yreldepart = pdepart.y;
		switch (getCont().getType()) {
		case 's':
			num = getCont().getNumEntXY(xreldepart, yreldepart, 0);
			break;
		case 'p':
			// prise en compte du trait
			int[] longueurs = getTrait();
			boolean trouve = false;
			num = -1;
			// The loop stops at the first matching entity, so with overlapping paths the lowest
			// index wins.
			for (int i = 0; i < getCont().getNbent() && !trouve; i++) {
				if (getNumClasse(i) > -1)
					if (getCont().estDedans(i, xreldepart, yreldepart, (longueurs[getNumClasse(i)] * echelle) / 2.0f) > -1.0f) {
						trouve = true;
						num = i;
					}
			}
			break;
		case 'l':
			// This radius of 2 * 2 pixels equals the rayontemp of 4 used in
			// getAllNumEntXYfromCartes, so single and multiple picking on type 'l' share one
			// tolerance.
			num = getCont().getNumEntXY(xreldepart, yreldepart, 2 * 2 * echelle);
			break;
		}
		return num;
	}

	/**
	 * Renvoie les informations associées à un tableau de JLabel (texte) -- pour
	 * utilisateurInterface.
	 * 
	 * @param x
	 *            Coordonnée X du pixel.
	 * @param y
	 *            Coordonnée Y du pixel.
	 * @param echelle
	 *            Echelle courant.
	 */
	public final JLabel[] getInformation(float x, float y, double echelle) {
		// renvoie un tableau de JLabel (texte) -- pour utilisateurInterface
		// d'après X,Y écran
		return getInformation(getNumEntXY(x, y, echelle));
	}

	/**
	 * Renvoie les informations associées à un tableau de JLabel (texte) d'après le numéro de
	 * l'entité.
	 * 
	 * @param nument
	 *            Numéro de l'entité.
	 */
	public final JLabel[] getInformation(int nument) {
		// renvoie un tableau de JLabel (texte) -- pour
		// utilisateurInterface
		IFichierDon don = getDon();
		JLabel[] info;
		int numdon;
		if (nument != -1) {
			numdon = getLiens().getNumDon(nument);
			if (numdon > -1) {
				// The array has one slot per variable, but slots for variables of type 'I' stay
				// null, so callers must skip null entries.
				info = new JLabel[don.getNbvar()];
				String[] record = don.getEnreg(numdon).getValeurs();
				for (int i = 0; i < don.getNbvar(); i++) {
					if (don.getVar(i).getType() != 'I') {
						info[i] = null;
						info[i] = new JLabel(don.getVar(i).getComm() + "  :  " + record[i]);
					}
				}
			} else {
				// Both fallback branches return a single-label array, so callers always get at
				// least one element.
				info = new JLabel[1];
				info[0] = new JLabel("Entité nom renseignée");
			}
		} else {
			info = new JLabel[1];
			info[0] = new JLabel("Entité nom trouvée");
		}
		return info;
	}

	public abstract String[] getLibelles(); // Renvoie les libellés affectés aux
	
	// classes si vectoriel

	public abstract int getNumClasse(int i); // Renvoie la classe associée à un

	// objet si vectoriel

	public abstract String getType(); // Renvoie le type de cartographie

	public abstract int[] getTrait(); // Renvoie la longueur accordée à chaque

	// classe si vectoriel

	public int getTraitContour() {
		// A redefinir
		return 1;
	}

	public abstract void setCouleursCont(Color[] coulcont);

	public abstract void setCouleursFond(Color[] coulfond);

	public final void setEntCouleur(int nument, Color coul) {
	}

	public abstract Color[] getCouleursCont();

	public abstract Color[] getCouleursFond();

	public String[] getTabEtiquettes() {
		return this.tabetiquettes;
	}

	/**
	 * surchargé
	 */
	public void ajouteEntite(int num, String[] record, String nom, float[] x, float[] y) {
		try {
			// Couche.num is static and is incremented for every added entity, so the identifier
			// passed to the container keeps counting across all layers and never restarts.
			logger.debug("[ajouteEntite]nument: " + num + " -- " + Couche.num);
			IFichierDon don = getLiens().getDon();
			don.ajouteEnreg(record);
			getLiens().getCont().ajouteEntite(nom, Couche.num++, x, y);
			// The index of the new record is the last one, getNbval() - 1, because ajouteEnreg has
			// just appended it; the index must be updated before labels are rebuilt.
			modifieIndex(don.getNbval() - 1);
			setEtiquettes(numvaretiquettes);
			setIndex();
		} catch (Exception ex) {
			logger.error("[ajouteEntite]", ex);
		}
	}

	/**
	 * surchargé
	 */
	public void supprimeEntite(int num) {
		logger.debug("[supprimeEntite]nument: " + num);
		// Data record, contour, index and labels are removed in this order, one step after another
		// with no rollback; all of them must share the same entity number.
		getLiens().getDon().supprimeEnreg(num);
		getLiens().getCont().supprimeEntite(num);
		supprimeIndex(num);
		setEtiquettes(numvaretiquettes);
	}

	public abstract void dessine(Graphics2D g2d, double zoom, Rectangle2D.Float dansReel);

	public abstract void dessine(Graphics g2d, double zoom, Point2D.Float pCoinSupGauche,
			Rectangle2D.Float dansReel);

	public abstract void dessineCouche(Graphics2D g2d, Rectangle2D.Float dansReel);

	protected abstract void modifieIndex(int num);

	/**
	 * surchargé
	 */
	protected abstract void supprimeIndex(int num);

	/**
	 * surchargé
	 */
	protected abstract void miseAJourIndex();

	public void modifieEntite(int num, String[] record, float[] x, float[] y) {
		getLiens().getDon().modifieEnreg(num, record);
		getCont().modifieEntite(num, x, y);
		modifieIndex(num);
		setIndex();
	}

	public void modifieDonneesEntite(int num, String[] record) {
		getLiens().getDon().modifieEnreg(num, record);
		modifieIndex(num);
	}

	public void modifieContourEntite(int num, float[] x, float[] y) {
		getCont().modifieEntite(num, x, y);
	}

	public Vector getEntiteDedans(Rectangle2D.Float rect) {
		return null;
	}

	public abstract Image getIcone();

	public boolean isChevauchement() {
		return chevauchement;
	}

	public void setChevauchement(boolean chevauchement) {
		this.chevauchement = chevauchement;
	}

	public void raz() {
		IFichierDon don = getDon();
		// Entities are removed from the last to the first so that indexes not yet visited stay
		// valid while earlier ones shift.
		for (int i = don.getNbval() - 1; i >= 0; i--)
			supprimeEntite(i);
	}

	public float getSeuilAffichageLibelleMax() {
		return seuilAffichageLibelleMax;
	}

	public float getSeuilAffichageLibelleMin() {
		return seuilAffichageLibelleMin;
	}

	public float getSeuilafficheMax() {
		return seuilafficheMax;
	}

	public float getSeuilafficheMin() {
		return seuilafficheMin;
	}

	public void setSeuilAffichageLibelleMax(float seuilAffichageLibelleMax) {
		this.seuilAffichageLibelleMax = seuilAffichageLibelleMax;
	}

	public void setSeuilAffichageLibelleMin(float seuilAffichageLibelleMin) {
		this.seuilAffichageLibelleMin = seuilAffichageLibelleMin;
	}

	public void setSeuilafficheMax(float seuilafficheMax) {
		this.seuilafficheMax = seuilafficheMax;
	}

	public void setSeuilafficheMin(float seuilafficheMin) {
		this.seuilafficheMin = seuilafficheMin;
	}

	public boolean isEtiquetteVisible() {
		return etiquetteVisible;
	}

	public int getNumVarEtiquettes() {
		return numvaretiquettes;
	}

	public void setNumVarEtiquettes(int t) {
		this.numvaretiquettes = t;
	}

	public void reinitialisation() {
		// annule les selections de toutes les entités de la couche
		this.getCont().reinitialisation();
	}

	public void reinitialisationSelection() {
		this.getCont().reinitialisationSelection();
	}

	public String getEtiquetteMobile(int nument) {
		// With no mobile label indices set, the ordinary fixed label is used.
		if (this.indiceEtiquetteMobile == null)
			return getEtiquette(nument);
		// The entity number is mapped to a data record index through the link table, as in
		// setEtiquettes.
		int numdon = this.getLiens().getNumDon(nument);
		if (numdon < 0)
			return "";
		Enregistrement enreg = this.getLiens().getDon().getEnreg(numdon);
		if (this.concatenationEtiquetteMobile) {
			String libelle = new String();
			for (int i = 0; i < this.indiceEtiquetteMobile.length; i++)
				libelle += enreg.getValeur(this.indiceEtiquetteMobile[i]);
			return libelle;
		} else {
			// Without concatenation, the first non-empty value in the index order is returned; if
			// every value is empty, the result is "".
			String libelle = new String();
			for (int i = 0; i < this.indiceEtiquetteMobile.length; i++) {
				libelle = enreg.getValeur(this.indiceEtiquetteMobile[i]);
				if (!libelle.equals(""))
					return libelle;
			}
		}
		return "";

	}

	public void setEtiquetteMobile(int[] liste) {
		this.indiceEtiquetteMobile = liste;
	}

	public void concatenationEtiquetteMobile(boolean b) {
		this.concatenationEtiquetteMobile = b;
	}

	public void setCoucheSelection(boolean b) {
		this.coucheSelectionnee = b;
		// The selected state is pushed to the container too, so that both agree.
		this.getCont().setCoucheSelectionnee(b);
	}

	public boolean isCoucheselectionnee() {
		return coucheSelectionnee;
	}

	public boolean isAffichableGestionCouche() {
		return affichageGestionCouches;
	}

	public void setAffichageGestionCouche(boolean b) {
		this.affichageGestionCouches = b;
	}

	public boolean aLibelleAuDessus() {
		return libelleAuDessus;
	}

	public boolean setLibelleAuDessus(boolean libelleAuDessus) {
		this.libelleAuDessus = libelleAuDessus;
		return this.libelleAuDessus;
	}

	// méthode utilisée pour libérer la mémoire lors de la destruction
	// de la couche
	public void liberation() {
		// After this call lien is null, so getCont and getDon throw on any later use; the null
		// check there only logs before dereferencing.
		this.lien.liberation();
		this.lien = null;
	}

	public TextureImage getTexture() {
		return this.texture;
	}

	public void setTexture(String nomFichier) {
		texture = new TextureImage(nomFichier);
	}

	protected boolean dejaPresent(HashMap<String, String> map, String chaine) {
		// This returns true when the string was already recorded; otherwise it records the string
		// and returns false, so one call both tests and marks.
		if (map.get(chaine) != null) {
			return true;
		} else
			map.put(chaine, chaine);
		return false;
	}

	public void setAFontEncadre(boolean AFontEncadre) {
		style.setAFontEncadre(AFontEncadre);
	}

	public void setFontEncadreCouleur(Color[] color) {
		style.setFontColorEncadre(color);
	}

	public void setAFondTransparent(boolean AFondTransparent) {
		style.setLibelleFondTransparent(AFondTransparent);
	}

	public void setTailleSelection(int taille) {
		style.setTailleSelection(taille);
	}

	public void setCouleurSelection(Color couleur) {
		style.setCouleurSelection(couleur);
	}

	public void setIconeDebutEtFin(String iconeDebut, String iconeFin) {
		style.setIconeDebut(new ImageIcon(iconeDebut).getImage());
		style.setIconeFin(new ImageIcon(iconeFin).getImage());
	}

	public void setIconeDebutEtFin(Image iconeDebut, Image iconeFin) {
		style.setIconeDebut(iconeDebut);
		style.setIconeFin(iconeFin);
	}

	public boolean isLateralisation() {
		return style.isLateralisation();
	}

	public void setLateralisation(boolean AFlechesLateral) {
		style.setLateralisation(AFlechesLateral);
	}

	public double getDistance() {
		return style.getDistance();
	}

	public void setDistance(double distance) {
		style.setDistance(distance);
	}

	public int getChampsSens() {
		return style.getChampsSens();
	}

	public void setChampsSens(int sens) {
		style.setChampsSens(sens);
	}

	public int getLateraliteSens() {
		return style.getLateraliteSens();
	}

	public void setLateraliteSens(int sens) {
		style.setLateraliteSens(sens);
	}

	public String getValeurSensPositif() {
		return style.getValeurSensPositif();
	}

	public void setValeurSensPositif(String valeur) {
		style.setValeurSensPositif(valeur);
	}

	public void setTransparent(boolean APlanTransparent) {
		style.setTransparent(APlanTransparent);
	}

	public void setTransparence(float transparence) {
		style.setTransparence(transparence);
	}

	public void setSuiviTrace(boolean ATraceSuivi) {
		style.setSuiviTrace(ATraceSuivi);
	}

}
