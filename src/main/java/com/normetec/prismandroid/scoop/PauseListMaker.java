package com.normetec.prismandroid.scoop;

import android.content.Context;

import com.neogls.prismandroid.R;
import com.neogls.scooptablette.beans.PrismPause;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste des causes de pause, lue de la configuration "mce.pause.liste" au format
 * "code:libellé;code:libellé" (un élément sans ":" sert de code et de libellé). Sans
 * configuration, une seule pause au libellé de l'application.
 */
public class PauseListMaker {

	/**
	 * Elements are split on ";" and trimmed, and empty ones are skipped. For example, "a:Repas; b
	 * ;" gives (a, Repas) and (b, b).
	 */
	public static List<PrismPause> build(Context context, String mcePauseListe) {
		List<PrismPause> pauses = new ArrayList<PrismPause>();
		if (mcePauseListe != null) {
			for (String element : mcePauseListe.split(";")) {
				element = element.trim();
				if (element.length() > 0) {
					int i = element.indexOf(':');
					PrismPause pause = new PrismPause();
					pause.setCode(i < 0 ? element : element.substring(0, i).trim());
					pause.setLibelle(i < 0 ? element : element.substring(i + 1).trim());
					pauses.add(pause);
				}
			}
		}
		// The fallback also applies when the value holds only blanks or separators, so the list is
		// never empty.
		if (pauses.isEmpty()) {
			PrismPause pause = new PrismPause();
			pause.setCode("pause");
			pause.setLibelle(context.getString(R.string.menuPause));
			pauses.add(pause);
		}
		return pauses;
	}
}
