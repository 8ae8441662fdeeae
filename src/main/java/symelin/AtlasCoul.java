/*
 * Holds eleven fixed colour ramps of nine RGB entries each and turns a ramp number plus an index
 * into AWT colours. getCouleur picks a table by ramp number and builds one Color from the triple
 * at the requested index. getPalette calls getCouleur repeatedly to extract a shorter, optionally
 * reversed, sub-ramp that keeps the middle entry. getIconePalette maps the same ramp numbers to
 * preview image files. Apart from the logger, all state is static and final, so the methods can be
 * called in any order.
 */
package symelin;

import java.awt.Color;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

abstract class AtlasCoul {
    
    /**
     * Ramp numbers 1 to 11, as used by getIconePalette and getCouleur, with nbpalettes as their
     * count. gammecentree also serves in getPalette as index 4, the middle entry of a nine-colour
     * ramp. Ramp 3 is written as a literal in the switches.
     */
    static final int degrachaudes=1,degraviolets=2,gammecentree=4,gammeforte_fc=4,gammerougevert=5,gammetyperelief=6,gammemoyennevert_brun=7,degradechaudascendt=8,gammecentreejaunev_violet=9,gammedebeigesascendt_verschaud=10,gammedebleusdescdt_versbeige=11,nbpalettes=11;

    private static Logger logger = Logger.getLogger(AtlasCoul.class);

    static final int palette[][]={{0,50,0},{10,100,10},{200,50,200},
                 {50,10,10},{ 58,260,8},{150,8,8},{ 30,250,250},{160,100,8},{10,10,8}};
      /**
       * Each tb table holds nine RGB triples in 0..255, indexed 0..8 by getCouleur. getPalette
       * relies on exactly nine rows and on row 4 being the centre.
       */
      static final int tbdegrachaudes [][]={ {193,5,101},{221,51,117},{246,104,141},
                                                {248,137,146},{250,179,172},{252,208,184},
                                                {253,230,193},{255,244,199},{255,255,203}};
      static final int tbdegraviolets[][]={ {3,0,102},{88,0,130},{124,22,140},
                                                {151,46,146},{171,65,166},{187,117,182},
                                                {199,158,196},{224,193,222},{228,221,237}};
      
      static final int tbgammecentree[][]={ {215,243,250},{178,226,237},{127,186,216},
                                                {128,125,185},{106,42,143},{151,46,146},
                                                {222,100,175},{250,179,195},{250,217,217}};
      static final int tbgammeforte_fc[][]={ {7,45,81},{0,106,121},{103,174,156},
                                                {178,224,193},{229,224,200},{253,231,195},
                                                {251,204,160},{251,153,82},{250,103,71}};
      static final int tbgammerougevert[][]={ {229,49,0},{255,102,0},{253,152,20},
                                                {253,203,68},{253,229,145},{217,243,103},
                                                {178,221,83},{102,186,71},{0,135,55}};
      static final int tbmmetyperelief[][]={ {102,37,5},{152,84,41},{177,111,43},
                                                {201,164,128},{247,247,198},{203,235,220},
                                                {127,205,206},{5,154,168},{7,97,167}};
      static final int tbgammemoyennevert_brun[][]={ {5,140,84},{128,201,146},{191,229,172},
                                                {229,224,212},{255,255,216},{253,229,169},
                                                {227,196,158},{177,134,101},{152,64,67}};
      static final int tbdegradechaudascendt[][]={ {255,248,163},{253,229,97},{252,178,87},
                                                {251,128,76},{249,52,61},{213,36,51},
                                                {177,23,42},{140,39,5},{94,34,4}};
      static final int tbgammecentreejaunev_violet[][]={ {255,255,178},{229,243,127},{178,223,148},
                                                {52,172,159},{0,124,154},{106,42,143},
                                                {151,46,146},{222,100,175},{250,179,195}};

      static final int tbgammedebeigesascendt_verschaud[][]={ {255,255,203},{228,220,178},{202,175,111},
                                                              {177,111,43},{152,42,5},{189,5,30},
                                                              {229,49,0},{255,102,0},{253,152,20}};
      static final int tbgammedebleusdescdt_versbeige[][]={ {7,88,153},{6,125,168},{5,171,186},
                                                {127,205,206},{203,235,220},{247,247,198},
                                                {229,201,147},{204,165,129},{177,111,43}};
 
    /**
     * Loads the icon from a file name relative to the working directory. Case 3 selects the
     * gammecentree image. Any number without its own case, including 11, 0 or a negative value,
     * gets the gammedebleusdescdt_versbeige image.
     */
    public static ImageIcon getIconePalette(int i)
     {ImageIcon ico;
       switch(i)
       {case degrachaudes : ico=new ImageIcon("degrachaudes.jpg");break;
        case degraviolets :ico=new ImageIcon("degraviolets.jpg");break;
        case  3:ico=new ImageIcon("gammecentree.jpg");break;
        case gammeforte_fc : ico=new ImageIcon("gammeforte_fc.jpg");break;
        case  gammerougevert : ico=new ImageIcon("gammerougevert.jpg");break;
        case  gammetyperelief:ico=new ImageIcon("gammetyperelief.jpg");break;
        case  gammemoyennevert_brun:ico=new ImageIcon("gammemoyennevert_brun.jpg"); break;
        case degradechaudascendt: ico=new ImageIcon("degradechaudascendt.jpg"); break;
        case  gammecentreejaunev_violet: ico=new ImageIcon("gammecentreejaunev_violet.jpg");break;
        case  gammedebeigesascendt_verschaud:ico=new ImageIcon("gammedebeigesascendt_verschaud.jpg");break;
        default:     ico=new ImageIcon("gammedebleusdescdt_versbeige.jpg");
       }
       return ico;
     }
     
     
    
    //**************************************
    //chaque gamme comporte 9 couleurs dont la couleur centrale
    
    public static Color getCouleur(int choixpal,int icouleur)
    {   Color couleur=Color.white;
        // Every branch, default included, overwrites the initial white, so the result always comes
        // from a table. Ramp numbers without a case, such as 11, read
        // tbgammedebleusdescdt_versbeige. icouleur must lie in 0..8, or the array access throws
        // ArrayIndexOutOfBoundsException.
        logger.debug("palette *******   "+icouleur);
	    switch(choixpal)
	    {case degrachaudes: couleur=new Color(tbdegrachaudes[icouleur][0],tbdegrachaudes[icouleur][1],tbdegrachaudes[icouleur][2]);
        break;
        case degraviolets: couleur=new Color(tbdegraviolets[icouleur][0],tbdegraviolets[icouleur][1],tbdegraviolets[icouleur][2]);
        break;
        case 3: couleur=new Color(tbgammecentree[icouleur][0],tbgammecentree[icouleur][1],tbgammecentree[icouleur][2]);
        break;
        case gammeforte_fc: couleur=new Color(tbgammeforte_fc[icouleur][0],tbgammeforte_fc[icouleur][1],tbgammeforte_fc[icouleur][2]);
        break;
        case gammerougevert: couleur=new Color(tbgammerougevert[icouleur][0],tbgammerougevert[icouleur][1],tbgammerougevert[icouleur][2]);
        break;
        case gammetyperelief: couleur=new Color(tbmmetyperelief[icouleur][0],tbmmetyperelief[icouleur][1],tbmmetyperelief[icouleur][2]);
        break;
        case gammemoyennevert_brun: couleur=new Color(tbgammemoyennevert_brun[icouleur][0],tbgammemoyennevert_brun[icouleur][1],tbgammemoyennevert_brun[icouleur][2]);
        break;
        case degradechaudascendt: couleur=new Color(tbdegradechaudascendt[icouleur][0],tbdegradechaudascendt[icouleur][1],tbdegradechaudascendt[icouleur][2]);
        break;
        case gammecentreejaunev_violet: couleur=new Color(tbgammecentreejaunev_violet[icouleur][0],tbgammecentreejaunev_violet[icouleur][1],tbgammecentreejaunev_violet[icouleur][2]);
        break;

        case gammedebeigesascendt_verschaud: couleur=new Color(tbgammedebeigesascendt_verschaud[icouleur][0],tbgammedebeigesascendt_verschaud[icouleur][1],tbgammedebeigesascendt_verschaud[icouleur][2]);
        break;
        
        default: couleur=new Color(tbgammedebleusdescdt_versbeige[icouleur][0],tbgammedebleusdescdt_versbeige[icouleur][1],tbgammedebleusdescdt_versbeige[icouleur][2]);
        break;
        
        
	    }
	    return couleur;
    }
	
    /**
     * Clamps nbcouleurs to 1..9 and returns that many colours from ramp choixpal. Slots below
     * centre come from the start of the table, the centre slot holds table entry 4, and slots
     * above it come from the end of the table. With inverse, d=8 turns each index k into 8-k,
     * which reverses the ramp.
     */
    public static Color[] getPalette(boolean inverse,int choixpal ,int nbcouleurs)
    {	Color[] tbcoul; int d;
	if(inverse)  d=8; else d=0;
	if ( nbcouleurs < 1) nbcouleurs=1;
	if ( nbcouleurs > 9) nbcouleurs=9;
	tbcoul = new Color [nbcouleurs];
	
	// centre is nbcouleurs/2 rounded down. Example with 5 colours, not inverted: centre=2, giving
	// indices 0, 1, 4, then 9-5+3=7 and 9-5+4=8, so both ends and the middle. Inverted, the same
	// run is 8, 7, 4, 1, 0. With 9 colours the indices are 0..8 in order, and with 1 colour only
	// entry 4 is used.
	int centre=(int) ((float)(nbcouleurs)/2f);
	logger.debug("centre *******   "+centre);
	
	for(int i=0;i<nbcouleurs;i++)
	   {	if(i<centre)  tbcoul[i]=getCouleur(choixpal,Math.abs(d-i));
		if(i==centre)      tbcoul[i]=getCouleur(choixpal,gammecentree);
		// 9-nbcouleurs+i maps the last slot, i=nbcouleurs-1, to index 8, so the upper part ends at
		// the top of the table and every index stays within 0..8.
		if(i>centre)  tbcoul[i]=getCouleur(choixpal,Math.abs(d-(9-nbcouleurs+i)));
	 }
	return tbcoul;
    }
    
    public static Color getCouleurAllea()
     { int  ir,iv,ib;
      
        // Each component is Math.random()*255 truncated, so it lies in 0..254 and 255 is never
        // produced.
        ir=(int)(Math.random()*255.);
        iv=(int)(Math.random()*255.);
        ib=(int)(Math.random()*255.);

        return new Color(ir,iv,ib);
     }   
    
  
}
