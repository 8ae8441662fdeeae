/*
 * Serializable wrapper around a list of recipient address strings. The list is null until set and
 * is stored and returned as the same reference.
 */
package com.normetec.prismcentral.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Une liste d'adresses électroniques de destinataires.
 */
public class ListeDestinataireMail implements Serializable {

	private static final long serialVersionUID = -2845464639024665441L;

	private List<String> destinataires;

	public List<String> getDestinataires() {
		return destinataires;
	}

	public void setDestinataires(List<String> destinataires) {
		this.destinataires = destinataires;
	}
}
