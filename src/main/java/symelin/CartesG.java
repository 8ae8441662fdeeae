/*
 * Draws a map made of raster background layers and vector layers, and forwards mouse press, drag
 * and release to the inherited cartes handlers. A full redraw recomputes scale and origin, paints
 * the eligible raster layers and then the vector layers into an off-screen image, and copies that
 * image to the screen in one call. A layer is eligible only when it is visible and echellez lies
 * between its two display thresholds.
 */
package symelin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import org.apache.log4j.BasicConfigurator;

/**
 * <p>Titre : Lecteur de Carte avec Integration Java</p>
 * <p>Description : <br>CartesG permet de créer une carte contenant des couches RASTER et des couches VECTORIELLES
 * <br>
 les couches VECTORIELLES doivent être obligatoirement du type fichiers conts Atlas.
 * <br>les couche RASTER sont des images de toutes provenances(jpg,png) ( RASTER=fond de carte )
 * <br>les couches RASTER sont dessinées avant les couches VECTORIELLES */
public class CartesG extends Cartes implements
    MouseMotionListener, MouseListener {
  static boolean delay = true;

     /**
      * Sets up log4j's basic console configuration, builds the map with construitCartes(0), then
      * registers the component as its own mouse listener.
      */
     public CartesG(){
        super();
        BasicConfigurator.configure();
        
        construitCartes(0);
        addMouseMotionListener(this);
        addMouseListener(this);
    }
    
    /**
     * These displacement hooks have empty bodies, so moving the map triggers no extra action here.
     */
    protected void initialisationDeplacement() {
    }

    protected void translater(Graphics g, int deltaX, int deltaY) {
    }

    protected void reactionDeplacement(int decx, int decy) {
    	
    }

  /**
   * In ascending order layer 0 is drawn first and higher-numbered layers paint over it. Descending
   * order reverses which layer ends on top. Every vector layer must be a CoucheD, or the cast
   * throws ClassCastException.
   */
  private void dessineVectorielle(Graphics gc,boolean sensDessinCroissant){
      if (sensDessinCroissant)
      for (int i = 0; i <  getNbcouches(); i++)
       { if(this.getCouche(i).isVisible()&&
          this.getCouche(i).getSeuilAffichageMin()<=echellez&&
          this.getCouche(i).getSeuilAffichageMax()>=echellez)
        ((CoucheD)getCouche(i)).dessine(gc,echelle, new Point2D.Float(origine.x,origine.y), getAireDessin());
      }
      else for (int i=  getNbcouches()-1; i >=0; i--) 
      {
        if(this.getCouche(i).isVisible()&&
          this.getCouche(i).getSeuilAffichageMin()<=echellez&&
          this.getCouche(i).getSeuilAffichageMax()>=echellez)
        ((CoucheD)getCouche(i)).dessine(gc,echelle, new Point2D.Float(origine.x,origine.y), getAireDessin());
      }
  }
   
  
   /**
    * Uses the same filtering and ordering as the vector pass, for CoucheRaster layers, which also
    * receive the component's current width and height.
    */
   private void dessineRaster(Graphics gc,boolean sensDessinCroissant){
      if (sensDessinCroissant)
      for (int i = 0; i < getNbcouchesRaster(); i++)
       { if(this.getCoucheRaster(i).isVisible()&&
          this.getCoucheRaster(i).getSeuilAffichageMin()<=echellez&&
          this.getCoucheRaster(i).getSeuilAffichageMax()>=echellez)
        ((CoucheRaster)getCoucheRaster(i)).dessine(gc, echelle,  getSize().width, getSize().height ,getAireDessin());
      }
     else for (int i=getNbcouchesRaster()-1; i >=0; i--) 

      if(this.getCoucheRaster(i).isVisible()&&
          this.getCoucheRaster(i).getSeuilAffichageMin()<=echellez&&
          this.getCoucheRaster(i).getSeuilAffichageMax()>=echellez)
      {
        ((CoucheRaster)getCoucheRaster(i)).dessine(gc,echelle, getSize().width, getSize().height, getAireDessin());
      }
  }
  
   public void dessineCarte(int dimx, int dimy){}
   public void sauvegarderCarte(String fimage){}
   public final void dessineCarte(Graphics g){
    
       dessineCarte(g, sensDessinCroissant);
       

   } 
   /**
    * calculEchelleMatrice must run first so that echelle, echellez and origine match the current
    * view. Raster is painted before vector so the background stays underneath. Buffering off
    * screen means no half-drawn map is shown.
    */
   public final void dessineCarte(Graphics g,boolean sensDessinCroissant) {
    
        calculEchelleMatrice();
        
        Image imageOffscreen = createImage(getSize().width,getSize().height);
        Graphics gc=imageOffscreen.getGraphics();

         // seulement le raster transparent=fond de carte  
        dessineRaster(gc,sensDessinCroissant);

          // seulement le vectoriel
        dessineVectorielle(gc,sensDessinCroissant);

        g.drawImage(imageOffscreen,0,0,this) ;
   }
   
   /**
    * Draws one vector layer straight onto the screen with no buffer, over whatever is already
    * shown. An index not below getNbcouches, or a hidden or out-of-threshold layer, draws nothing.
    */
   public void dessineCouche(int numcouche){
       Graphics g=getGraphics();
        calculEchelleMatrice();
        // seulement le vectoriel
      if(numcouche<getNbcouches()&&
          this.getCouche(numcouche).isVisible()&&
          this.getCouche(numcouche).getSeuilAffichageMin()<=echellez&&
          this.getCouche(numcouche).getSeuilAffichageMax()>=echellez)
        ((CoucheD)getCouche(numcouche)).dessine(g,echelle, new Point2D.Float(origine.x,origine.y), getAireDessin());
  }
   
    /**
     * Redraws one entity of the layer's content, which is cast to FichierCont, using the given
     * border colour, interior colour and border width. numEnt outside 0..getNbent()-1 draws
     * nothing.
     */
    public void dessineCoucheEnt(int numcouche,int numEnt,Color coulbord,Color coulInt,int epbordents){
       Graphics g=getGraphics();
        calculEchelleMatrice();
        // seulement le vectoriel
      if(numcouche<getNbcouches()&&
          this.getCouche(numcouche).isVisible()&&
          this.getCouche(numcouche).getSeuilAffichageMin()<=echellez&&
          this.getCouche(numcouche).getSeuilAffichageMax()>=echellez){
          
          FichierCont fc=(FichierCont)(this.getCouche(numcouche).getCont());
          if(numEnt< fc.getNbent() && numEnt>-1)
          fc.dessineEnt(g, numEnt,echelle, new Point2D.Float(origine.x,origine.y), getAireDessin(), coulbord,coulInt, epbordents,null,0,0);
      }
  }
    
  /**
   * The handlers are final; only drag, press and release are forwarded.
   */
  public final void mouseDragged(MouseEvent e) {
        cartesDragged(e);
   
  };

  public final void mouseMoved(MouseEvent e) {
  };

  public final void mouseClicked(MouseEvent e) {
  };

  public final void mouseEntered(MouseEvent e) {
  };

  public final void mouseExited(MouseEvent e) {
  };

  public final void mousePressed(MouseEvent e) {
   cartesPressed(e);
      
  };

  public final void mouseReleased(MouseEvent e) {
        cartesReleased(e);
   
  };
}
