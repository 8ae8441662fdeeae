package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Définition d'une saisie demandée à la prise de service, à la fin de service ou au lancement d'un
 * module. La définition d'une liste (COMBO, MULTICHECKBOX) est la suite de ses valeurs séparées par
 * ";", celle d'un champ DYNAMIQUE ou AGENT la suite des noms de ses paramètres enfants.
 */
public class ParametrePatrouille implements Serializable, Comparable<ParametrePatrouille> {

	private static final long serialVersionUID = 7012836251786406420L;

	/** Type du champ saisi. */
	public enum TypeChamp {
		/**
		 * The shape of definition depends on this type. Example: a COMBO with definition "Oui;Non"
		 * offers two values.
		 */
		DATE_ET_HEURE, TEXTE, MULTICHECKBOX, COMBO, ENTIER, DYNAMIQUE, ONEDRIVE, AGENT
	}

	/** Moment de la saisie. */
	public enum TypeSaisie {
		PRISE_SERVICE, FIN_SERVICE, LANCEMENT_MODULE, OPTION_MODULE
	}

	private String nom;
	private String libelle;
	private String description;
	private String definition;
	private TypeChamp typeChamp;
	private TypeSaisie typeSaisie;
	/** Code du module concerné, -1 pour tous les modules. */
	private int module = -1;
	/** Rang d'affichage. */
	private int ordre;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public TypeChamp getTypeChamp() {
		return typeChamp;
	}

	public void setTypeChamp(TypeChamp typeChamp) {
		this.typeChamp = typeChamp;
	}

	public TypeSaisie getTypeSaisie() {
		return typeSaisie;
	}

	public void setTypeSaisie(TypeSaisie typeSaisie) {
		this.typeSaisie = typeSaisie;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getOrdre() {
		return ordre;
	}

	public void setOrdre(int ordre) {
		this.ordre = ordre;
	}

	/**
	 * Les paramètres se rangent par ordre d'affichage.
	 */
	@Override
	public int compareTo(ParametrePatrouille autre) {
		return Integer.compare(ordre, autre.ordre);
	}

	@Override
	public String toString() {
		return nom;
	}
}
