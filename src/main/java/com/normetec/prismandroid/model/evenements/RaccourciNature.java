package com.normetec.prismandroid.model.evenements;

/**
 * Un raccourci : une nature dont la description est déjà choisie.
 */
public class RaccourciNature extends NatureOuRaccourci {

	private static final long serialVersionUID = -4200938150542771370L;

	private Nature nature;
	/** Indice de la description choisie dans la liste des descriptions de la nature. */
	private int indexDescription;

	public Nature getNature() {
		return nature;
	}

	public void setNature(Nature nature) {
		this.nature = nature;
	}

	public int getIndexDescription() {
		return indexDescription;
	}

	public void setIndexDescription(int indexDescription) {
		this.indexDescription = indexDescription;
	}

	@Override
	public String getUniqueId() {
		// Gives "natureCode/raccourciCode", for example "N1/R2". The nature must be set first, or
		// this throws NullPointerException.
		return nature.getCode() + "/" + getCode();
	}
}
