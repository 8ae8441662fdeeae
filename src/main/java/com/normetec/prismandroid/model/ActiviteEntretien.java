package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * L'activité d'entretien en cours (conservée par le contrôleur d'identification).
 */
public class ActiviteEntretien implements Serializable {

	/**
	 * This class has no fields, so every instance serializes to the same empty state.
	 */
	private static final long serialVersionUID = 1809287130652357434L;
}
