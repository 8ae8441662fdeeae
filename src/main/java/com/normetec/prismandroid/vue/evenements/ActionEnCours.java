package com.normetec.prismandroid.vue.evenements;

/**
 * Cible d'une action différée (lancée par ActionUtils.lancer) : une seule action à la fois.
 * 
 */
public interface ActionEnCours {

	/**
	 * @return true si une action est déjà en cours
	 */
	boolean aActionEnCours();

	/**
	 * Marquer le début d'une action
	 */
	void setActionEnCours();

	/**
	 * Marquer la fin de l'action en cours
	 */
	void setActionTerminee();

	/**
	 * Exécuter l'action
	 * 
	 * @param actionId
	 *            identifiant de l'action
	 * @param arg
	 *            argument de l'action
	 * @return true si l'action a été réalisée
	 */
	boolean action(int actionId, Object arg);
}
