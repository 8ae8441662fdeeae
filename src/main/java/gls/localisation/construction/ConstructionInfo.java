/*
 * Holds the result of building an event as plain getters and setters: its points, length, ALERT-C
 * and PR end localisers, commune, secondary commune and DIR records, and keyed text values. The
 * localiser fields start as empty objects, while the record fields and the last positioning start
 * as null.
 */
package gls.localisation.construction;

import symelin.Enregistrement;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPositionnement;
import gls.localisation.alertc.LocalisantAlertc;
import gls.localisation.pr.LocalisantPr;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Le résultat de la construction d'un évènement : ses points, sa longueur, ses PR et points
 * ALERT-C d'extrémité, sa commune, sa DIR et ses adresses.
 */
public class ConstructionInfo {
    private GeoPositionnement dernierPositionnement;
    private int longueur;
    /**
     * Starts as an empty localiser (estVide is true), so getAlertcDebut and getAlertcFin return an
     * empty object rather than null until a setter replaces it.
     */
    private LocalisantAlertc alertcDebut = new LocalisantAlertc();
    private LocalisantAlertc alertcFin = new LocalisantAlertc();
    /**
     * Starts as an empty LocalisantPr, in the same way as the ALERT-C ends.
     */
    private LocalisantPr prDebut = new LocalisantPr();
    private LocalisantPr prFin = new LocalisantPr();
    private Enregistrement infoCommune;
    private Enregistrement infoCommuneSecondaire;
    private Enregistrement infoDIR;
    /**
     * Starts empty. setListePoints stores the given vector itself rather than copying into it, so
     * later changes by the caller show here.
     */
    private Vector<GeoPoint> listePoints = new Vector<GeoPoint>();
    /**
     * Keyed by name. A key that was never set reads as null, and setting the same key again
     * overwrites the earlier value.
     */
    private Map<String, String> valeurs = new HashMap<String, String>();

    public GeoPositionnement getDernierPositionnement() {
        return dernierPositionnement;
    }

    public void setDernierPositionnement(GeoPositionnement dernierPositionnement) {
        this.dernierPositionnement = dernierPositionnement;
    }

    public int getLongueur() {
        return longueur;
    }

    public void setLongueur(int longueur) {
        // Stays 0 until it is set.
        this.longueur = longueur;
    }

    public LocalisantAlertc getAlertcDebut() {
        return alertcDebut;
    }

    public void setAlertcDebut(LocalisantAlertc alertcDebut) {
        this.alertcDebut = alertcDebut;
    }

    public LocalisantAlertc getAlertcFin() {
        return alertcFin;
    }

    public void setAlertcFin(LocalisantAlertc alertcFin) {
        this.alertcFin = alertcFin;
    }

    public LocalisantPr getPrDebut() {
        return prDebut;
    }

    public void setPrDebut(LocalisantPr prDebut) {
        this.prDebut = prDebut;
    }

    public LocalisantPr getPrFin() {
        return prFin;
    }

    public void setPrFin(LocalisantPr prFin) {
        this.prFin = prFin;
    }

    public Enregistrement getInfoCommune() {
        return infoCommune;
    }

    public void setInfoCommune(Enregistrement infoCommune) {
        this.infoCommune = infoCommune;
    }

    public void setInfoCommuneSecondaire(Enregistrement infoCommuneSecondaire) {
        this.infoCommuneSecondaire = infoCommuneSecondaire;
    }

    public void setInfoDIR(Enregistrement infoDIR) {
        this.infoDIR = infoDIR;
    }

    public Vector<GeoPoint> getListePoints() {
        return listePoints;
    }

    public void setListePoints(Vector<GeoPoint> listePoints) {
        this.listePoints = listePoints;
    }

    /** @param cle "adresseDebut" ou "adresseFin" */
    public String getValeur(String cle) {
        return valeurs.get(cle);
    }

    public void setValeur(String cle, String valeur) {
        valeurs.put(cle, valeur);
    }
}
