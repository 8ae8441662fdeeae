package com.normetec.prismcentral.beans;

import com.normetec.prismandroid.MapDescription;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Un profil de droits : son nom, les codes des actions permises et les paramètres de chaque action
 * (natures, modules ou options autorisés et refusés).
 */
public class Profil implements Serializable {

	private static final long serialVersionUID = 3262376608112688887L;

	/**
	 * A Long, so null until an id is assigned.
	 */
	private Long id;
	private String name;
	/** Codes des actions permises. */
	private List<Integer> actions;
	/** Paramètres par code d'action. */
	private Map<Integer, MapDescription> parametres;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Integer> getActions() {
		return actions;
	}

	public void setActions(List<Integer> actions) {
		this.actions = actions;
	}

	public Map<Integer, MapDescription> getParametres() {
		return parametres;
	}

	public void setParametres(Map<Integer, MapDescription> parametres) {
		this.parametres = parametres;
	}

	@Override
	public String toString() {
		// Returns null while name is unset.
		return name;
	}
}
