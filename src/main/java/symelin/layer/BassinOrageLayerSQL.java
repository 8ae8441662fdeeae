/*
 * Draws point entities from an SQL-backed source on a mapsforge map and reacts to taps on them. On
 * each draw the layer asks its IFichierDonContSql source for the entities inside the visible
 * bounding box and paints each one as a circle, a centred label and an optional icon. A short tap
 * looks for entities near the tapped position and opens the hex-encoded document of a single hit
 * as a PDF, or shows a pick list when several are found. A long press runs the same search with a
 * wider radius and starts navigation to the chosen entity. The source and the Activity context are
 * set through setters, not constructors, and the tap handlers use them without null checks.
 */
package symelin.layer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import symelin.Enregistrement;
import symelin.donctr.IFichierDonContSql;
import symelin.entgeo.EntGeoSQL;

import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidBitmap;
import org.mapsforge.map.layer.Layer;

public class BassinOrageLayerSQL extends Layer {
	  /**
	   * Used for dialogs, toasts, list adapters and the FileProvider URI, so setContext must be
	   * called before any tap reaches the layer.
	   */
	  private Activity context;
	  private static final String TAG = "PointLayer";
	  /**
	   * Returned as is by getLatLongs; the copy-on-write list lets callers iterate while another
	   * thread changes it.
	   */
	  private final List<LatLong> latLongs = new CopyOnWriteArrayList<LatLong>();
	  private Paint paintStroke;
	  private final boolean keepAligned;
	  /**
	   * draw returns early when this is null, but the tap and long-press paths call it directly.
	   */
	  private IFichierDonContSql fDonCont;
	  private String labelName;
	  /**
	   * Defaults to 12 in the main constructor and is only read and written through its getter and
	   * setter.
	   */
	  private byte zoomLevelShow;
	  /**
	   * Optional marker icon; when null, entities are drawn as a circle and a label only.
	   */
	  private Bitmap icon;
	  public Bitmap getIcon() {
			return icon;
		}
	  public void setIcon(Bitmap bitmap) {
			this.icon = bitmap;
		}
	  /**
	   * @param paintStroke       the {@link Paint} used to draw the labels and markers.
	   * @param coordinatesAligned the alignment flag kept by the layer.
	   */
	  public BassinOrageLayerSQL(Paint paintStroke, boolean coordinatesAligned) {
	    super();
	    
	    this.keepAligned = coordinatesAligned;
	    this.paintStroke = paintStroke;
	    // A regler ici le zoom level order 
	    
	    zoomLevelShow=12;
	  }

	  /**
	   * Creates the layer without alignment.
	   *
	   * @param paintStroke paint to use for drawing onscreen
	   */
	  public BassinOrageLayerSQL(Paint paintStroke) {
	    // Delegates to the main constructor with the alignment flag set to false.
	    this(paintStroke, false);
	  }

	  @Override
	  public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas,
	      Point topLeftPoint) {
		  // setPaintStroke accepts null, and every drawing call needs the paint, so nothing is
		  // drawn then.
		  if (this.paintStroke == null) {
			    return;
			  }
	    
	    // Reads the field once into a local, so a setfCont call during drawing cannot swap the
	    // source between the null check and the query.
	    IFichierDonContSql fDonCont = this.fDonCont;
	    if (fDonCont == null) {
	      Log.d("EvenementsLayer", "Fichier don/ctr null");
	      return;
	    }
	    
	    try {
	    	
		    // Bounds are passed as min longitude, min latitude, max longitude, max latitude,
		    // followed by -1 and labelName. An exception from the query or from any entity stops
		    // the rest of this frame and is only logged, so the map renderer never sees it.
		    for (EntGeoSQL enr : fDonCont.getEntitesInBBox(boundingBox.minLongitude, boundingBox.minLatitude,boundingBox.maxLongitude, boundingBox.maxLatitude, -1,labelName)) {
	    	  drawEntite(zoomLevel,canvas,topLeftPoint,enr,icon);
		    }
	    }
	    catch (Exception e) { Log.e("","erreur affichage carto",e); }

	    
	  }

	  /**
	   * Base64-decodes the string and reads one Java-serialized object from the bytes. It throws
	   * IOException if the bytes are not a serialization stream, or ClassNotFoundException if the
	   * class is not on the classpath.
	   */
	  private static Object fromString( String s ) throws IOException ,
	                                                      ClassNotFoundException {
	      byte [] data = Base64.decode( s, Base64.DEFAULT );
	      ObjectInputStream ois = new ObjectInputStream( 
	                                      new ByteArrayInputStream(  data ) );
	      Object o  = ois.readObject();
	      ois.close();
	      return o;
	 }
	  
	  /**
	   * The map size is the tile size times 2^zoom: with 256-pixel tiles at zoom 12 it is 256 ×
	   * 4096 = 1,048,576 pixels. The absolute pixel position is then shifted by the top-left point
	   * to get canvas coordinates.
	   */
	  private void drawEntite(byte zoomLevel, Canvas canvas,Point topLeftPoint,EntGeoSQL evt,Bitmap bm ){
		 // operation point fixe

		  long mapSize = MercatorProjection.getMapSize(zoomLevel,  this.displayModel.getTileSize());

		  // Only the first coordinate pair of the entity is used, so multi-point entities are
		  // drawn at their first point.
		  Float x = (float) (MercatorProjection.longitudeToPixelX(evt.getX()[0], mapSize) - topLeftPoint.x);
		  Float y = (float) (MercatorProjection.latitudeToPixelY(evt.getY()[0], mapSize) - topLeftPoint.y);

		  // Centres the label horizontally on the point and puts its baseline one text height plus
		  // 4 pixels below it, clear of the radius-6 circle.
		  canvas.drawText(evt.getLabel(), x.intValue()-this.paintStroke.getTextWidth(evt.getLabel())/2,y.intValue()+this.paintStroke.getTextHeight(evt.getLabel())+4, this.paintStroke);
		  canvas.drawCircle(x.intValue(), y.intValue(),6,this.paintStroke);
		  // Centres the icon horizontally, with its bottom edge 10 pixels above the point, so it
		  // sits over the circle.
		  if (bm!=null)
			  canvas.drawBitmap(new AndroidBitmap(bm), x.intValue()-(bm.getWidth()/2),y.intValue()-(bm.getHeight())-10);
				  
	  }
	  
	  public List<LatLong> getLatLongs() {
	    return this.latLongs;
	  }

	  public synchronized Paint getPaintStroke() {
	    return this.paintStroke;
	  }

	  /**
	   * @return the alignment flag given to the constructor.
	   */
	  public boolean isKeepAligned() {
	    return this.keepAligned;
	  }

	  /**
	   * Sets the {@link Paint} used to draw the labels and markers.
	   *
	   * @param paintStroke     the Paint object to be used for drawing.
	   */
	  public synchronized void setPaintStroke(Paint paintStroke) {
	    this.paintStroke = paintStroke;
	  }
	  public IFichierDonContSql getfCont() {
			return fDonCont;
		}
	  public void setfCont(IFichierDonContSql fCont) {
			this.fDonCont = fCont;
		}
	  /**
	   * The result of onTapClose is ignored; the tap is always passed on to the base class, whose
	   * answer is returned.
	   */
	  @Override
		public boolean onTap(LatLong tapLatLong, Point layerXY,Point tapXY) {
			// tap court 
			onTapClose(tapLatLong);
			return  super.onTap(tapLatLong, layerXY,tapXY);
		}
	  /**
	   * Uses the same 0.005 search radius as onTapClose, but it always takes the first hit and
	   * never shows a list.
	   */
	  private void onTapFirstFound(LatLong tapLatLong) {
		  // Acquisition de la position et position en bmp
		  double jusqua= 0.005;
		  int[] bpls =fDonCont.getAllNumEntXY(new Float(tapLatLong.longitude),new Float(tapLatLong.latitude),jusqua);
		  // si DI dedan
		  
		  if (bpls.length>0) {
			  Enregistrement enreg=fDonCont.getEnreg(bpls[0]);
			  if ((enreg.getValeur(5)!=null &&enreg.getValeur(3)!=null)) {
		  		  openWindowPDF(bpls[0],enreg.getValeur(3),enreg.getValeur(2));
			  }
			  else {
			      Toast.makeText(context,R.string.bassinorage_nodocument,Toast.LENGTH_LONG).show();
			  }

		  }
		  
		  
		  
	  }
	  /**
	   * Zero hits does nothing, two or more open a pick list, and exactly one opens its document.
	   * It returns true only when a document was opened.
	   */
	  private boolean onTapClose(LatLong tapLatLong) {
		  // Acquisition de la position et position en bmp
		  float jusqua= new Float(0.005);
		  int[] bpls =fDonCont.getAllNumEntXY(new Float(tapLatLong.longitude),new Float(tapLatLong.latitude),jusqua);
		  // si DI dedan
		  if (bpls.length>1) { 
			  afficherListeTap(bpls);
		  }
		  else {
			  if (bpls.length==1) { 
				  Enregistrement enreg=fDonCont.getEnreg(bpls[0]);
				  // A document needs both value 5 and value 3 to be non-null; value 3 holds the
				  // hex-encoded content and value 2 is passed as the name.
				  if ((enreg.getValeur(5)!=null &&enreg.getValeur(3)!=null)) {
				  		 openWindowPDF(bpls[0],enreg.getValeur(3),enreg.getValeur(2));
				  		 return true;
				  }
				  else {
				      Toast.makeText(context,R.string.bassinorage_nodocument,Toast.LENGTH_LONG).show();
				  } 
			  } 
		  }
		  return false;
	  }
	  
	  private void afficherListeTap(int[] bpls) {
		  	
			// On affiche un menu (identique au menu du bouton menu) avec la liste des documents contextuels
			
			final BassinOrageContextMenuListAdapter  adapter = new  BassinOrageContextMenuListAdapter(bpls,context);

			// The dialog rows come from the adapter in the same order as bpls, so a clicked
			// position indexes bpls directly.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						MenuListAdapter.MenuItem item =(MenuListAdapter.MenuItem) adapter.getItem(position);
						Enregistrement enreg=fDonCont.getEnreg(bpls[position]);
						if ((enreg.getValeur(5)!=null &&enreg.getValeur(3)!=null)) {
							  openWindowPDF(bpls[0],enreg.getValeur(3),enreg.getValeur(2));

						  }
						  else {
						      Toast.makeText(context,R.string.bassinorage_nodocument,Toast.LENGTH_LONG).show();
						  }
					}
				});
			PrismUtils.afficherDialog(builder);
}
	  /**
	   * Non-static inner class, so its constructors read the outer layer's fDonCont to build one
	   * row per entity number from values 0 and 1.
	   */
	  public class BassinOrageContextMenuListAdapter extends MenuListAdapter {
		  public BassinOrageContextMenuListAdapter(int[] numEnts,Activity context) {
		    	super(context);
		    	for (int numEnt : numEnts) {
		    		Enregistrement enreg=fDonCont.getEnreg(numEnt);
		    		items.add(new MenuItemString(enreg.getValeur(0)+" - "+enreg.getValeur(1), android.R.drawable.ic_menu_edit,  R.id.menuItemModifierEvt));
		    	}
		   
		    }
		  /**
		   * The boolean is never read; it only selects this navigation-style row with the nav
		   * icon.
		   */
		  public BassinOrageContextMenuListAdapter(int[] numEnts,Activity context,boolean islongclick) {
		    	super(context);
		    	for (int numEnt : numEnts) {
		    		Enregistrement enreg=fDonCont.getEnreg(numEnt);
		    		items.add(new MenuItemString(enreg.getValeur(0)+" - "+enreg.getValeur(1)+"- Navigate", R.drawable.nav,  R.id.menuItemNavigation));
		    	}
		    }
		  } 
	  
	  /**
	   * Each pair of hex digits becomes one byte: for "4A", 4 << 4 = 64 plus 10 gives 74. An
	   * odd-length string throws at charAt(i + 1), and a non-hex character makes Character.digit
	   * return -1.
	   */
	  public  static byte[] hexStringToByteArray(String s) {
		    int len = s.length();
		    byte[] data = new byte[len / 2];
		    for (int i = 0; i < len; i += 2) {
		        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
		                             + Character.digit(s.charAt(i+1), 16));
		    }
		    return data;
		}

	  /**
	   * Decodes the hex text into a fixed file under the storage path's carto folder, overwriting
	   * the previous document each time, then asks the system to view it as application/pdf.
	   */
	  private  void openWindowPDF(int numbasspls,String pdf,String nom) {
			try	{	
				String repcartoAndroid="";
				String fileNamed="bassin_orage.pdf";
				repcartoAndroid =PrismUtils.getCheminStockageSystem()+File.separator+"carto";

				File fileOut = new File( repcartoAndroid+File.separator+fileNamed);
				FileOutputStream fos = new FileOutputStream( fileOut );
				fos.write(hexStringToByteArray(pdf));
				fos.close();
				Intent intentTrg = new Intent( );
				intentTrg.setAction(Intent.ACTION_VIEW);
				// The file is exposed through PrismUtils.PROVIDER, so that provider must cover the
				// carto folder.
				intentTrg.setDataAndType(FileProvider.getUriForFile(context, PrismUtils.PROVIDER, fileOut), "application/pdf");
				intentTrg.setFlags(0x10000001);
				context.startActivity( intentTrg );
			} catch (IOException e) {
			     	e.toString();
			      	// When writing fails, the stack trace is printed and no viewer is started; the
			      	// caller does not learn about it.
			      	e.printStackTrace();
			}

	  }
	public Context getContext() {
		return context;
	}
	public void setContext(Activity context) {
		this.context = context;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public byte getZoomLevelShow() {
		return zoomLevelShow;
	}
	public void setZoomLevelShow(byte zoomLevel) {
		this.zoomLevelShow = zoomLevel;
	
	}
	// gestion du long tap
	@Override
	public boolean onLongPress(LatLong tapLatLong, Point layerXY,Point tapXY) {
		// long tap unique
		onLongTapClose(tapLatLong);
		return  super.onLongPress(tapLatLong, layerXY,tapXY);
	}
	/**
	 * Uses twice the short-tap radius, 0.01. One hit navigates at once, several open a navigation
	 * pick list, and none does nothing.
	 */
	private void onLongTapClose(LatLong tapLatLong) {
		  // Acquisition de la position et position en bmp
		  float jusqua= new Float(0.01);
		  int[] bpls =fDonCont.getAllNumEntXY(new Float(tapLatLong.longitude),new Float(tapLatLong.latitude),jusqua);
		  // si DI dedan
		  if (bpls.length>1) { 
			  afficherListeLongTap(bpls);
		  }
		  else {
			  if (bpls.length==1) { 
				  Enregistrement enreg=fDonCont.getEnreg(bpls[0]);
				  navigate(enreg);
			  } 
		  }
		  
	  }
	private  void afficherListeLongTap(int[] bpls) {
	  	final BassinOrageContextMenuListAdapter  adapter = new  BassinOrageContextMenuListAdapter(bpls,context,true);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					MenuListAdapter.MenuItem item =(MenuListAdapter.MenuItem) adapter.getItem(position);
					// Maps the clicked row back to its entity number through bpls, since the
					// adapter keeps that order.
					Enregistrement enreg=fDonCont.getEnreg(bpls[position]);
					navigate(enreg);
				}
			});
		PrismUtils.afficherDialog(builder);
	}
	/**
	 * Builds a view intent for a map URL with an empty start address and values 5 and 4 of the
	 * record as the destination pair.
	 */
	protected void navigate(Enregistrement enreg) {
		  // navigation
	    Intent intentNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="	+ "" + "&daddr="+ enreg.getValeur(5)+ "," + enreg.getValeur(4)));
	    // Started through the PrismAndroidActivity singleton, not through the layer's context
	    // field.
	    PrismAndroidActivity.getInstance().startActivity(intentNavigation);
		  
	}

}
