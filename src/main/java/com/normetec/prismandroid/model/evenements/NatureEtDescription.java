/*
 * Pairs a nature code with a description code, plus a description label that only its setter
 * fills; instances are serializable and compare by the two codes.
 */
package com.normetec.prismandroid.model.evenements;

import java.io.Serializable;

public class NatureEtDescription implements Serializable {
	
	private static final long serialVersionUID = 3601376981005311341L;
	private String codeNature;
	private String codeDescription;
	private String libelleDescription;
	
	public NatureEtDescription() {
		super();	
	}
	
	public NatureEtDescription(String codeNature, String codeDescription) {
		super();
		this.codeNature = codeNature;
		this.codeDescription = codeDescription;
	}

	public String getCodeNature() {
		return codeNature;
	}
	public void setCodeNature(String nature) {
		this.codeNature = nature;
	}
	public String getCodeDescription() {
		return codeDescription;
	}
	public void setCodeDescription(String description) {
		this.codeDescription = description;
	}

	public String getLibelleDescription() {
		return libelleDescription;
	}

	public void setLibelleDescription(String libelleDescription) {
		this.libelleDescription = libelleDescription;
	}

	@Override
	public boolean equals(Object object) {
		// Equality needs the other object to be of this type with equal codeNature and
		// codeDescription. The label plays no part, so two instances differing only in
		// libelleDescription are equal.
		return object instanceof NatureEtDescription 
				&& this.codeNature.equals(((NatureEtDescription)object).codeNature)
				&& this.codeDescription.equals(((NatureEtDescription)object).codeDescription);
		
	}

}
