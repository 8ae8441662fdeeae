package com.normetec.prismandroid.service.barreau;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismcentral.beans.BarreauVH;

import java.util.List;

/**
 * Gestionnaire de barreaux.
 * 
 * 
 */
public interface IBarreauManager {

	/**
	 * Chargement de la base de données des barreaux.
	 */
	void loadDB();

	/**
	 * Fermeture de la base de données.
	 */
	void closeDB();

	/**
	 * A un barreau ?
	 * 
	 * @return barreau ?
	 */
	boolean aBarreau();

	/**
	 * Récupérer le barreau en cours.
	 * 
	 * @param pos
	 *            position courante
	 * @return barreau
	 */
	BarreauVH getBarreauVH(final Position pos);

	/**
	 * Sauvegarde du barreau sur le serveur.
	 * 
	 * @param barreaux
	 *            liste a sauvegarder
	 * @param isTerminer
	 *            Terminer les saisies
	 * @param isPrint
	 *            chosir demande impression
	 */
	void sauvegarderBarreauVH(List<BarreauVH> barreaux, boolean isTerminer, boolean isPrint);

	/**
	 * Récupérer la liste des barreaux.
	 * 
	 * @return liste de barreaux
	 */
	List<BarreauVH> getBarreauxVH();

	/**
	 * Récupérer la liste des barreaux.
	 * 
	 * @return liste de barreaux
	 */
	List<BarreauVH> getBarreauxVHOrdered();

	/**
	 * Mise a jour de la base de données.
	 * 
	 * @param finTraine
	 *            fin de traine
	 */
	void updateBarreauVH(final BarreauVH finTraine);

	/**
	 * Effacer la base de données.
	 */
	void resetBD();

	/**
	 * Reset les passage.
	 */
	void resetPassageBarreaux();

	/**
	 * Récupérer les barreaux pour un point central et une dataporche donnée.
	 * 
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param delta
	 *            delta
	 * @param samp
	 *            dataporche
	 * @return liste de barreaux
	 */
	List<BarreauVH> getBarreaux(double x, double y, double delta, double samp);

	/**
	 * Mettre a jour la dernière position d'un barreau.
	 * 
	 * @param position
	 *            position
	 * @param libelle
	 *            libelle
	 * @param update
	 *            mise a jour avec création ou juste a jour ?
	 */
	BarreauVH miseAJour(Position position, final String libelle, final boolean update);

	/**
	 * Supprimer les barreau non localisés.
	 */
	void supprimerBarreauVHNonLocalises();

	/**
	 * Supprimer un barreaux.
	 * 
	 * @param barreau
	 *            barreaux à supprimer
	 * @param updateFinTrainee
	 *            update fin de traine ?
	 * @return supprimé
	 */
	boolean supprimerBarreauVH(final BarreauVH barreau, boolean updateFinTrainee);

	/**
	 * A-t-on des barreaux enregistrés en base ?
	 * 
	 * @return barreaux
	 */
	boolean aBarreauEnBase();
}
