/*
 * Base class for layers drawn from a vector table. draw asks the principal table for the entities
 * in the visible box and reads their coordinates by id. It converts each vertex from UTM to WGS84
 * when the table is UTM, projects it to view pixels, and passes the finished path to the
 * subclass's dessinerEntite. Subclasses decide how the path is painted and can name a label column
 * through getLabelColumn. setfCont must supply the principal table; draw does not read the
 * secondary one. Nothing is drawn below the minimum zoom set by setZoomLevel.
 */
package symelin.layer;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import symelin.donctr.IFichierDonContSql;
import symelin.entgeo.EntGeoSQL;

import com.normetec.prismandroid.vue.util.PrismUtils;

import commun.UnPoint;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

/**
 * Calque d'une table de la base vectorielle : chaque entité de la vue est tracée à partir de ses
 * coordonnées (converties d'UTM en WGS84 quand la table est en UTM).
 */
public abstract class PrismLayerSQL extends Layer {

	private static final String LOGCAT_TAG = "PrismLayerSQL";

	protected final GraphicFactory graphicFactory;

	protected final Resources resources;

	protected Paint paintStroke;

	protected Activity context;

	/** Table dessinée */
	protected IFichierDonContSql principal;

	/** Table auxiliaire */
	protected IFichierDonContSql secondaire;

	/** Niveau de zoom minimum d'affichage */
	private int zoomLevel;

	protected PrismLayerSQL(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		this.paintStroke = paintStroke;
		this.graphicFactory = graphicFactory;
		this.resources = resources;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setfCont(IFichierDonContSql principal, IFichierDonContSql secondaire) {
		this.principal = principal;
		this.secondaire = secondaire;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/** Colonne du libellé des entités, null sans libellé */
	protected String getLabelColumn() {
		// By default there is no label column, so entities come back without labels.
		return null;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoom, Canvas canvas, Point topLeftPoint) {
		IFichierDonContSql table = this.principal;
		// zoomLevel defaults to 0, so every zoom is drawn until setZoomLevel is called.
		if (zoom < zoomLevel || table == null) {
			return;
		}
		try {
			long mapSize = MercatorProjection.getMapSize(zoom, this.displayModel.getTileSize());
			// The projection flag is read once per draw and used both for the query SRID and for
			// the per-vertex conversion.
			boolean utm = table.estProjectionUTM();
			for (EntGeoSQL e : table.getEntitesInBBox(boundingBox.minLongitude, boundingBox.minLatitude, boundingBox.maxLongitude,
					boundingBox.maxLatitude, utm ? 4326 : -1, getLabelColumn())) {
				// Coordinates come from the table by id, in the table's own system, not from the
				// entity returned by the query.
				float[] x = table.getX(e.getId());
				float[] y = table.getY(e.getId());
				// Entities with no vertices are skipped; y is indexed with the same i as x.
				if (x.length == 0) {
					continue;
				}
				Path path = graphicFactory.createPath();
				for (int i = 0; i < x.length; i++) {
					double lon = x[i];
					double lat = y[i];
					if (utm) {
						// The UTM zone and hemisphere come from PrismUtils, so every vertex of the
						// table is converted with that single zone.
						UnPoint ll = new UnPoint(x[i], y[i]).toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
						lon = ll.x;
						lat = ll.y;
					}
					float px = (float) (MercatorProjection.longitudeToPixelX(lon, mapSize) - topLeftPoint.x);
					float py = (float) (MercatorProjection.latitudeToPixelY(lat, mapSize) - topLeftPoint.y);
					if (i == 0) {
						path.moveTo(px, py);
					} else {
						path.lineTo(px, py);
					}
				}
				// The path is already in view pixels. mapSize and topLeftPoint are passed on so
				// the subclass can place other items, such as labels, the same way.
				dessinerEntite(canvas, e, path, mapSize, topLeftPoint);
			}
		} catch (Exception ex) {
			// The table name is logged, and entities after the failing one are not drawn this
			// frame.
			Log.e(LOGCAT_TAG, "erreur affichage " + table.getNom(), ex);
		}
	}

	/**
	 * Dessine une entité dont le tracé est en pixels de la vue
	 */
	protected abstract void dessinerEntite(Canvas canvas, EntGeoSQL entite, Path path, long mapSize, Point topLeftPoint);
}
