package symelin;

import org.apache.log4j.Logger;

/**
 * <p>Description : ColonneD est une colonne (suite de valeurs numériques) d'une variable DECIMAL d'un objet IFichierDon.</p>
<p>La classe Colonne possède une méthode dont le nom est getValeursToString() qui renvoie le contenu de la colonne
 sous forme de chaines de caractères.</p>
 */

public class ColonneD extends Colonne {
    private static Logger logger = Logger.getLogger(ColonneD.class);

    private float tabval[];

    /**
     * Constructeur de ColonneD
     * @param don   : le fichier d'attributs
 	 * @param numVar: le numero de la variable
     * @param valeurs : le tableau des valeurs
     */
    public ColonneD(IFichierDon don, int numVar, float[] valeurs) {
      super();
      // Failures are reported (ExceptAtlas to the console, anything else to the log) and then
      // rethrown as IllegalArgumentException, so no half-built column is returned.
      try {
        if(don.getVar(numVar).getType()!='D') throw new ExceptAtlas("ColonneD", "Constructeur ColonneD",
                  "Parametres incorrects: la colonne doit correspondre \u00e0 une variable DECIMAL");
	    if(numVar> don.getNbvar()-1) throw new
      ExceptAtlas("ColonneD", "Constructeur ColonneD",
                   "Parametres incorrects: numero de variable "+numVar+" > "+(don.getNbvar()-1));
	    if(numVar< 0) throw new ExceptAtlas("ColonneD", "Constructeur ColonneD",
	                 "Parametres incorrects: numero de variable "+numVar+" < 0");
	    if(valeurs.length!=don.getNbval()) throw new
	    ExceptAtlas("ColonneD", "Constructeur ColonneD",
	                "Parametres incorrects: le tableau tab doit contenir "+don.getNbval()+" valeurs");
  	    super.construitColonne(don,numVar);
    	tabval=new float[don.getNbval()];
    	// copie des valeurs
    	for(int k=0;k<don.getNbval();k++) tabval[k]=valeurs[k]; 	    
      }catch (ExceptAtlas ea){ea.AfficheToConsole();
        throw new IllegalArgumentException("ColonneD : parametres incorrects", ea);
      } catch (Exception e){logger.error("ColonneD Autre Exception dans Constructeur ColonneD : "+e);
        throw new IllegalArgumentException("ColonneD : parametres incorrects", e);}
    }

  public final  String[] getValeursToString() {
         String[] ss=new String[getNbval()];
	for (int i=0;i<getNbval();i++) {
		ss[i]=String.valueOf(tabval[i]);
	}
	return ss;
	}

 
    public final String getValeurToString(int numEnreg) {
        return String.valueOf(tabval[numEnreg]);
        }

    /**
     * Returns the internal array itself, so writes by the caller change this column.
     */
    public final float[] getValeurs(){ return tabval; }
    /**
     * numEnreg must be in 0..getNbval()-1.
     */
    public final float getValeur(int numEnreg){ return tabval[numEnreg]; }
}
