package gls.localisation.tri;

import symelin.Enregistrement;
import symelin.ICouche;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPoints;
import gls.geometry.GeoPositionnement;
import gls.localisation.InfoTroncon;
import gls.localisation.LocalisationInfo;
import gls.localisation.alertc.EntiteAlertc;
import gls.localisation.alertc.GestionAlertc;
import gls.localisation.alertc.LocalisantAlertc;
import gls.localisation.exception.ErreurLimiteRoute;
import gls.localisation.pr.GestionPr;

import java.util.Collections;
import java.util.Vector;

/**
 * La chaîne ordonnée des tronçons d'une même route (même nom, même couche) qui se touchent bout à
 * bout, de part et d'autre d'une position de départ. Chaque tronçon y est orienté dans le sens de
 * la chaîne ; une position y a pour abscisse la longueur des tronçons qui la précèdent plus sa
 * distance au début de son tronçon.
 * <p>
 * Les repères sont lus sur les tronçons : un PR (colonne 6) et un point ALERT-C (colonne 8) au
 * plus par tronçon, chacun à la distance de la colonne suivante (7, 9) depuis le premier sommet
 * numérisé.
 */
public class Tri {
    /** Distance (m) sous laquelle deux bouts de tronçons se joignent. */
    protected static final double TOLERANCE_JONCTION = 1;

    private Vector<InfoTroncon> troncons;
    private int indiceDepart;
    private GeoPositionnement depart;

    public Tri(GeoPositionnement depart) {
        construire(depart);
    }

    /** Refait la chaîne autour du tronçon de depart, dans le sens où il est parcouru. */
    protected void construire(GeoPositionnement depart) {
        this.depart = depart;
        InfoTroncon t0 = depart.getTroncon();
        troncons = new Vector<InfoTroncon>();
        // The start section goes first, and the following sections are appended after it in order.
        troncons.add(t0);
        troncons.addAll(getTronconsSuivant(t0));
        // Each previous section is inserted at index 0, so the farthest ends up first. The
        // contains check stops a ring road, whose backward walk reaches sections already found
        // forwards, from adding them twice.
        for (InfoTroncon t : getTronconsPrecedent(t0, new Vector<String>())) {
            if (!troncons.contains(t)) {
                troncons.add(0, t);
            }
        }
        // After the insertions, this index equals the number of previous sections.
        indiceDepart = troncons.indexOf(t0);
        // The depart position passed in is updated with its new index.
        depart.setIndiceTri(indiceDepart);
    }

    /**
     * Le tronçon de départ est-il à parcourir à l'envers de sa numérisation ? Un sens unique suit
     * son DF (DF négatif : à l'envers), un double sens suit sens (true : sens de la numérisation).
     */
    public static boolean tronconDepartInverse(InfoTroncon t, boolean sens) {
        if (LocalisationInfo.estTronconSensUnique(t)) {
            // A one-way section follows its DF and ignores sens.
            return LocalisationInfo.DF_NEGATIF.equals(t.getDF());
        }
        return !sens;
    }

    /** Les tronçons qui suivent t sur sa route, du plus proche au plus loin. */
    public Vector<InfoTroncon> getTronconsSuivant(InfoTroncon t) {
        return enchainer(t, true, new Vector<String>());
    }

    public Vector<InfoTroncon> getTronconsSuivant(Enregistrement e, ICouche couche) {
        return getTronconsSuivant(tronconOriente(e, couche));
    }

    /** Les tronçons qui précèdent t (hors ceux dont l'idgdf est parcouru), du plus proche au plus loin. */
    public Vector<InfoTroncon> getTronconsPrecedent(InfoTroncon t, Vector<String> parcourus) {
        return enchainer(t, false, parcourus);
    }

    public Vector<InfoTroncon> getTronconsPrecedent(Enregistrement e, ICouche couche) {
        return getTronconsPrecedent(tronconOriente(e, couche), new Vector<String>());
    }

    private static InfoTroncon tronconOriente(Enregistrement e, ICouche couche) {
        InfoTroncon t = new InfoTroncon(e, couche);
        // Oriented as if sens were true.
        t.setInverse(tronconDepartInverse(t, true));
        return t;
    }

    private static Vector<InfoTroncon> enchainer(InfoTroncon t, boolean suivant, Vector<String> parcourus) {
        Vector<InfoTroncon> v = new Vector<InfoTroncon>();
        InfoTroncon courant = t;
        // The walk stops when no unvisited neighbour remains. Excluding the origin and the
        // sections already found ends the loop on a ring.
        while ((courant = voisin(courant, suivant, t, v, parcourus)) != null) {
            v.add(courant);
        }
        return v;
    }

    private static InfoTroncon voisin(InfoTroncon c, boolean suivant, InfoTroncon origine, Vector<InfoTroncon> vus,
                    Vector<String> parcourus) {
        // Going forwards, joins at the end of c; going backwards, at its start.
        GeoPoint bout = suivant ? c.getDernierPoint() : c.getPremierPoint();
        for (Enregistrement e : c.getCouche().getDon().getEnreg(LocalisationInfo.CHAMP_NOM_ROUTE, c.getNom())) {
            InfoTroncon n = new InfoTroncon(e, c.getCouche());
            // Skips c itself, the origin, sections already chained and any idgdf in parcourus.
            if (n.equals(c) || n.equals(origine) || vus.contains(n) || LocalisationInfo.estDejaParcouru(parcourus, n.getIdgdf())) {
                continue;
            }
            // At a fork, the first record in getEnreg order wins.
            if (n.getPointDebut().distance(bout) <= TOLERANCE_JONCTION) {
                // Going forwards, a section joined by its start keeps its digitised direction.
                // Going backwards, it is reversed.
                n.setInverse(!suivant);
                return n;
            }
            if (n.getPointFin().distance(bout) <= TOLERANCE_JONCTION) {
                // Joined by its end: reversed going forwards, kept going backwards.
                n.setInverse(suivant);
                return n;
            }
        }
        return null;
    }

    public GeoPositionnement getGeoPositionnement() {
        return depart;
    }

    public GeoPositionnement getPremierPositionnement() {
        return position(0, 0);
    }

    public GeoPositionnement getDernierPositionnement() {
        int n = troncons.size() - 1;
        // The end of the chain is at the full length of the last section.
        return position(n, troncons.get(n).getLongueur());
    }

    private GeoPositionnement position(int i, double distance) {
        GeoPositionnement p = new GeoPositionnement(troncons.get(i), distance);
        p.setIndiceTri(i);
        return p;
    }

    public int getIndiceTronconDepart() {
        return indiceDepart;
    }

    public int getNbTroncons() {
        return troncons.size();
    }

    public int getNbPr() {
        return getReperes(LocalisationInfo.CHAMP_NUMERO_PRPK).size();
    }

    public double getLongueur() {
        double l = 0;
        for (InfoTroncon t : troncons) {
            l += t.getLongueur();
        }
        return l;
    }

    public InfoTroncon getTronconSansException(int i) {
        return (i >= 0 && i < troncons.size()) ? troncons.get(i) : null;
    }

    public boolean contient(InfoTroncon t) {
        return troncons.contains(t);
    }

    public GeoPoint getPremierPoint() {
        return troncons.firstElement().getPremierPoint();
    }

    public GeoPoint getDernierPoint() {
        return troncons.lastElement().getDernierPoint();
    }

    public EntiteAlertc getAlertcMin() {
        Vector<GeoPositionnement> v = getReperes(LocalisationInfo.CHAMP_LOCALISANT_ALERTC);
        // The first ALERT-C point in chain order.
        return v.isEmpty() ? null : ((LocalisantAlertc) v.firstElement().getObjet()).getEntiteAlertc();
    }

    public EntiteAlertc getAlertcMax() {
        Vector<GeoPositionnement> v = getReperes(LocalisationInfo.CHAMP_LOCALISANT_ALERTC);
        // The last ALERT-C point in chain order.
        return v.isEmpty() ? null : ((LocalisantAlertc) v.lastElement().getObjet()).getEntiteAlertc();
    }

    /** Repart du point ALERT-C a quand il est sur la chaîne. @return le nouveau départ */
    public GeoPositionnement reinitialiser(LocalisantAlertc a) {
        // The loop carries on after a rebuild, so the last matching point wins. With no match,
        // depart is unchanged.
        for (GeoPositionnement p : getReperes(LocalisationInfo.CHAMP_LOCALISANT_ALERTC)) {
            if (p.getObjet().equals(a)) {
                construire(p);
            }
        }
        return depart;
    }

    /**
     * @return l'abscisse de p sur la chaîne, son tronçon pris à l'indice donné (négatif pour une
     *         rocade parcourue avant son départ), sinon retrouvé sur la chaîne
     */
    public double getAbscisse(GeoPositionnement p, int indice) {
        int n = troncons.size();
        // The index is taken modulo n, so -1 means the last section. An index out of range or on
        // the wrong section is found again by projecting the point onto the chain.
        if (indice >= n || indice < -n || !troncons.get((indice + n) % n).equals(p.getTroncon())) {
            GeoPositionnement q = new GeoPositionnement(p.getPoint());
            q.repositionnerSiPlusProche(this);
            indice = troncons.indexOf(q.getTroncon());
        }
        // A negative index starts from minus the total length. With sections of 100, 200 and 300
        // m, index -1 gives -600 + 300 + d = d - 300.
        double abscisse = indice < 0 ? -getLongueur() : 0;
        for (int k = 0; k < (indice + n) % n; k++) {
            abscisse += troncons.get(k).getLongueur();
        }
        return abscisse + new GeoPositionnement(p.getPoint(), troncons.get((indice + n) % n)).getDistanceDebut();
    }

    public double getAbscisse(GeoPositionnement p) {
        return getAbscisse(p, p.getIndiceTri());
    }

    /** @throws ErreurLimiteRoute si l'abscisse sort de la chaîne */
    public GeoPositionnement getPositionAtAbscisse(double abscisse) throws ErreurLimiteRoute {
        // Accepts up to 0.5 m beyond either end.
        if (abscisse < -0.5 || abscisse > getLongueur() + 0.5) {
            throw new ErreurLimiteRoute("Abscisse " + abscisse + " hors de la route (0 - " + getLongueur() + ")");
        }
        return positionAbscisse(abscisse);
    }

    private GeoPositionnement positionAbscisse(double abscisse) {
        // A slightly negative abscisse within the tolerance is clamped to 0.
        abscisse = Math.max(0, abscisse);
        for (int i = 0; i < troncons.size(); i++) {
            int l = troncons.get(i).getLongueur();
            // An abscisse exactly at a junction goes to the earlier section. The last section
            // takes any remainder, clamped to its length.
            if (abscisse <= l || i == troncons.size() - 1) {
                return position(i, Math.min(abscisse, l));
            }
            abscisse -= l;
        }
        return null;
    }

    /** Les sommets de la chaîne strictement entre les abscisses a et b puis le point en b, de a vers b. */
    public GeoPoints getPoints(double a, double b) {
        GeoPoints v = new GeoPoints();
        double debut = 0;
        for (InfoTroncon t : troncons) {
            float[] x = t.getX();
            float[] y = t.getY();
            // Restarting at debut for each section stops the vertex distances from drifting away
            // from the summed section lengths.
            double s = debut;
            for (int j = 0; j < x.length; j++) {
                if (j > 0) {
                    s += GeoPoint.distance(x[j - 1], y[j - 1], x[j], y[j]);
                }
                // The bounds are strict, so vertices exactly at a or b are left out.
                if (s > Math.min(a, b) && s < Math.max(a, b)) {
                    v.add(new GeoPoint(x[j], y[j]));
                }
            }
            debut += t.getLongueur();
        }
        if (a > b) {
            // Reversed so the points run from a towards b.
            Collections.reverse(v);
        }
        // b is clamped to the chain: above its length to the end, below 0 to the start.
        v.add(positionAbscisse(Math.min(b, getLongueur())).getPoint());
        return v;
    }

    /**
     * Les repères de la colonne (PR 6 : objet LocalisantPr ; ALERT-C 8 : objet LocalisantAlertc)
     * le long de la chaîne, dans l'ordre.
     */
    public Vector<GeoPositionnement> getReperes(int colonne) {
        Vector<GeoPositionnement> v = new Vector<GeoPositionnement>();
        for (int i = 0; i < troncons.size(); i++) {
            InfoTroncon t = troncons.get(i);
            if (aRepere(t, colonne)) {
                GeoPositionnement p = getPositionRepere(t, colonne);
                // The index lets getAbscisse find the section directly.
                p.setIndiceTri(i);
                v.add(p);
            }
        }
        return v;
    }

    public static boolean aRepere(InfoTroncon t, int colonne) {
        String valeur = t.getValeur(colonne).trim();
        // An empty value or symelin's null marker means no repère.
        return !LocalisationInfo.estVide(valeur) && !LocalisationInfo.VAL_INT_NEANT_SYMELIN.equals(valeur);
    }

    /** La position du repère de la colonne sur le tronçon t, avec son localisant pour objet. */
    public static GeoPositionnement getPositionRepere(InfoTroncon t, int colonne) {
        // The offset is clamped to [0, length]: 150 on a 120 m section gives 120. It is measured
        // from the first digitised vertex, so on a reversed section 30 becomes 90.
        double d = Math.min(Math.max(LocalisationInfo.getDouble(t.getValeur(colonne + 1)), 0), t.getLongueur());
        GeoPositionnement p = new GeoPositionnement(t, t.estInverse() ? t.getLongueur() - d : d);
        String valeur = t.getValeur(colonne).trim();
        // Any column other than the PR column is read as ALERT-C.
        p.setObjet(colonne == LocalisationInfo.CHAMP_NUMERO_PRPK ? GestionPr.creerLocalisant(p, valeur)
                        : GestionAlertc.creerLocalisant(valeur));
        return p;
    }

    /**
     * Le repère de la colonne le plus proche de p vers l'avant (ou l'arrière) de la chaîne ; à la
     * même abscisse que p s'il n'est pas strict.
     */
    public GeoPositionnement getRepere(int colonne, GeoPositionnement p, int indice, boolean avant, boolean strict) {
        double a = getAbscisse(p, indice);
        GeoPositionnement resultat = null;
        double meilleur = Double.MAX_VALUE;
        for (GeoPositionnement q : getReperes(colonne)) {
            // The sign is flipped going backwards so that a positive gap always means ahead in the
            // search direction.
            double ecart = (getAbscisse(q) - a) * (avant ? 1 : -1);
            // Strict needs at least 0.5 m ahead, while non-strict accepts up to 0.5 m behind. On a
            // tie, the first repère in chain order is kept.
            if (ecart >= (strict ? 0.5 : -0.5) && ecart < meilleur) {
                meilleur = ecart;
                resultat = q;
            }
        }
        return resultat;
    }
}
