package com.normetec.prismandroid.model;

import com.normetec.prismandroid.model.evenements.Evenement;

import java.io.Serializable;

/**
 * Une intervention d'astreinte en cours de l'utilisateur.
 */
public class AstreinteEnCours implements Serializable {

	private static final long serialVersionUID = 3370460118426962254L;

	/** L'événement de l'intervention. */
	public Evenement e;
}
