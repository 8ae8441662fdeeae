/*
 * Wraps the MainCourante whose entries are requested so the demand travels as one serializable
 * object.
 */
package com.normetec.prismandroid.model.echanges;

import com.normetec.prismandroid.model.MainCourante;
import java.io.Serializable;

/**
 * Demande de la main courante d'un service.
 */
public class MainCouranteRequete implements Serializable {

	private static final long serialVersionUID = -2396354484010621969L;

	private MainCourante mc;

	public MainCourante getMc() {
		return mc;
	}

	public void setMc(MainCourante mc) {
		this.mc = mc;
	}
}
