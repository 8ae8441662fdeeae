/*
 * List adapter for the tour's waypoints. Each row shows axis and description, plus the validation
 * time when the identification controller's map of validated zones has an entry for the zone id.
 * Validated rows get a green background, and the others alternate between the even and odd row
 * colours from PrismUtils.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Liste des points de passage de la tournée avec leur heure de validation ; les points validés
 * sont surlignés.
 */
public class MyPPAdapter extends BaseAdapter {

	private static final int COULEUR_VALIDE = 0xFF8FD18F;

	private final Context context;
	private final List<ZoneSensible> points;

	public MyPPAdapter(Context context, ListView liste, List<ZoneSensible> points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused; any other kind of view is replaced by a new one.
		TextView vue = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ZoneSensible z = points.get(position);
		// The value is a time in milliseconds; null means the point has not been validated.
		Long validation = IdentificationControleurFactory.getInstance().getMapZonesSensiblesValidees().get(z.getId());
		StringBuilder texte = new StringBuilder(z.getAxe() + " - " + z.getDescription());
		if (validation != null) {
			// A validation at 14:05 appends " : 14:05" after the axis and description.
			texte.append(" : ").append(new SimpleDateFormat("HH:mm", Locale.FRANCE).format(new Date(validation)));
		}
		// 8 dp converted to pixels, for example 16 px at density 2.0.
		int marge = (int) (8 * context.getResources().getDisplayMetrics().density);
		vue.setPadding(marge, marge, marge, marge);
		vue.setTextColor(Color.BLACK);
		vue.setText(texte);
		vue.setBackgroundColor(validation != null ? COULEUR_VALIDE
				: position % 2 == 0 ? PrismUtils.COULEUR_LIGNE_PAIRE : PrismUtils.COULEUR_LIGNE_IMPAIRE);
		return vue;
	}
}
