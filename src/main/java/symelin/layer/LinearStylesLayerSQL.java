package symelin.layer;

import android.content.res.Resources;

import symelin.Enregistrement;
import symelin.entgeo.EntGeoSQL;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * Calque des lignes d'une table, chacune avec le pinceau associé à la valeur de sa colonne de
 * style (le pinceau du calque pour une autre valeur).
 */
public class LinearStylesLayerSQL extends RoadLayerSQL {

	private String columnName;

	private final Map<String, Paint> styles = new HashMap<>();

	public LinearStylesLayerSQL(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		super(paintStroke, graphicFactory, resources);
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void addStyle(String value, Paint paint) {
		// A later style for the same value replaces the earlier one.
		styles.put(value, paint);
	}

	@Override
	protected Paint getPaint(EntGeoSQL entite) {
		Enregistrement enreg = principal.getEnreg(entite.getId());
		// No record, or a value without a style, falls back to the layer paint. The column index
		// is looked up again for every entity.
		Paint paint = enreg == null ? null : styles.get(enreg.getValeur(principal.getNumVar(columnName)));
		return paint == null ? paintStroke : paint;
	}
}
