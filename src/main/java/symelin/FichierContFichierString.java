/*
 * Loads a binary contour file into memory. The file uses Java DataInput encoding and holds an
 * eight-character tag "atlasctr", a 15-character space-padded name, a type char, and three ints
 * giving the name width, the entity count and the maximum points per record. Four bound floats
 * follow, then one record per entity: a padded name, a number, a point count and x/y float pairs.
 * Both path-taking constructors parse this same layout into the inherited fields and tabent. They
 * check the header against the file length with verifieTailles and each record's count with
 * verifieNombrePoints before allocating or reading. Records become point, surface or line entities
 * according to the header type, and for surfaces tabent is rebuilt at the count of distinct
 * entries once all records are read.
 */
package symelin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FichierContFichierString extends FichierContFichier {

    /**
     * No data is read here; every contour field keeps whatever the parent constructor sets.
     */
    public FichierContFichierString() throws ExceptAtlas {
        super();
    }

	/** Constructeur. Permet d'obtenir une structure d'un fichier contour a partir d'un non de fichier.
	 * Les fichiers sont charges en memoire
	 * @param NomFichier nom complet du fichier contour 
	 * @throws ExceptAtlas gestion des erreurs
	 */	
   	public FichierContFichierString(String NomFichier) throws ExceptAtlas
   	{
 	  int	i, indice, ind, nbs;
 	  char[]	 en = new char[15];
 	  boolean 	ins = false;
 	  int	taille;
 	  int	n;
 	  String nomEnt;
 	  char[] tab;
 	  float[] px,py;
 	  nomfichier = NomFichier;
 	  File  fich = new File(nomfichier);
 	  
	  ins = fich.exists();
 		
 	 try 
 	 	{
 	 	  // The existence check comes first so that a missing file raises the "Recherche fichier"
 	 	  // ExceptAtlas, which the last catch rethrows unchanged.
 	 	  if (!ins)
 	 	  	throw new ExceptAtlas("FichierCont","Recherche fichier","Le fichier "+nomfichier+
 	 	  		" de votre projet n'existe pas");
	 	  DataInputStream	in= new DataInputStream(new BufferedInputStream(new FileInputStream(nomfichier),50000));
	 	  i=0;
	 	  // readChar consumes two bytes per character, so the eight-character tag occupies the
	 	  // first 16 bytes of the file.
	 	  while (i<8)
	 		{
	 	  	  en[i]=in.readChar();i++;
		    }
		  String str= String.copyValueOf(en,0,8);
		  ins = str.compareTo("atlasctr")==0;
		  if (!ins) throw new ExceptAtlas("FichierCont","Format fichier","le fichier "+nomfichier+
	 	  		" de votre projet n'est pas de type contour");
	 	 	  
	 	  i=0;
	 	  indice=0;
	 	  char c;
	 	  // indice keeps the index of the last non-space char. For example, "Dept" followed by 11
	 	  // spaces gives 3, then 4 after the increment, so nom is "Dept". An all-space name still
	 	  // keeps one char because indice starts at 0.
	 	  for ( i=0;i<15;i++)
	 	  	{
	 	  		en[i] = in.readChar();
	 	  		if(en[i]!=' ') indice=i;
	 	  	}
	 	  
	 	  indice++;
	 	  nom = String.copyValueOf(en,0,indice);
		  type= in.readChar();
		  longeur = in.readInt();
		  nbent = in.readInt();
		  nbseg = in.readInt();
		  // The bounds are stored in the order maxx, minx, maxy, miny and must be read in exactly
		  // that order.
		  maxx = in.readFloat();
		  minx = in.readFloat();
		  maxy = in.readFloat();
		  miny = in.readFloat();	// lecture de l'entete
		  
		  
		  
		  // This must run before the arrays below are sized from the header, so that a corrupt
		  // count raises ExceptAtlas instead of triggering a negative or oversized allocation.
		  verifieTailles(fich, nomfichier, longeur, nbent, nbseg);
		  tabent = new EntGeo[nbent]; // soit un objet de chaque type : ponctuel, polygone, ligne
		  //
		  // Cas des entit´es serpentin
		  // Lors de la lecture, on cree un tableau de serpentins avec tableau de n serpentins
		  // Enfin on cree le tableau tabent de ctaille exacte.
		  //
		  EntGeo[] entgeo = new EntGeo[nbent];
		  // px and py are shared by every record and sized to nbseg, the per-record maximum; each
		  // record overwrites only their first taille entries.
		  px=new float[nbseg];
		  py=new float[nbseg];
		  tab = new char[longeur];
		  // entgeo is filled only for type 's'. nbs counts its used slots, while ind counts the
		  // records read.
		  nbs = 0;    // Nombre d'entités serpentins distinctes
  		  ind = 0;    // Compteur de l'entité courante
		  EntGeoS entCourante;
		  
		  while (ind < nbent) // TRaitement des entités
		  	{
		  	  // Unlike the header name, i starts at -1 here, so an all-space entity name yields an
		  	  // empty string.
		  	  i=-1;			// On supprime les espaces vides en fin de nom
		  	  indice=0;
		  	  while (indice<longeur)
		  	  {
		  	   if ((c= tab[indice] = in.readChar()) != ' ') 
		  	   	 i=indice;
		  	   indice++;		
		  	  }
		  	nomEnt = String.copyValueOf(tab,0,i+1);
		  	
		  	n = in.readInt(); // n : numéro de l'entité
		  	taille = in.readInt(); // nombre de points a lire
		  	// This guarantees 0 <= taille <= nbseg, so the point loop stays inside px and py.
		  	verifieNombrePoints(nomfichier, taille, nbseg);
		  	indice=0;
		  	
            while(indice<taille)
		  		{
		  		  px[indice]= in.readFloat();
		  		  py[indice]=in.readFloat();
		  		  indice++;
		  		}
                
		  		switch (type)
		  	      {
			  		case 'p':
//						 Entité ponctuelle
						tabent[ind] = new EntGeoP(nomEnt,n,px[0],py[0]);
						ind++;
						
					break;
					case 's':
//						Entité surfacique
						if (ConfigurationSymelin.DESSIN_FACON_SERPE) {
                            entCourante = new EntGeoS(nomEnt,n,px,py, taille);
                            entgeo[nbs] = entCourante;				
                            nbs++;
                        }
						else {
						  // When getEntitesNumeros returns matches for n from entgeo, the record
						  // is attached to the first match through addShape and takes no new slot.
						  // For example, numbers 5, 5, 7 give nbs = 2, with the second record
						  // becoming a shape of the first.
						  EntGeo[] memeNumero = getEntitesNumeros(entgeo, n);
						  if (memeNumero.length==0) {
                            entCourante = new EntGeoS(nomEnt,n,px,py, taille);
                            entgeo[nbs] = entCourante;				
                            nbs++;
    					  } else {
						    EntGeoS premiere = (EntGeoS)memeNumero[0];
						    entCourante = new EntGeoS(nomEnt,n,px,py,taille);
						    premiere.addShape(entCourante);					
						  }
						}
						// ind advances for every record, merged or not, so the loop still reads
						// exactly nbent records.
						ind++;
						break;
					case 'l': // lignes
						tabent[ind] = new EntGeoL(nomEnt,n,px,py,taille);
						ind++;
						break;						
					// The type is checked per record, so with nbent = 0 an unknown type is never
					// reported.
					default : throw new ExceptAtlas("FichierCont","Format des données","Le type du contour du fichier "+
		nomfichier+" est incorect");
		  			}    
		
		// Pour chaque entité composée de serpentins, on crée un seul contour à partir du tableau de serpentins
		  	}//while
  		    in.close();
		  	// For surfaces, tabent was never filled inside the loop; it is replaced by the first
		  	// nbs entries of entgeo, and nbent is lowered to match.
		  	if (type == 's') { // On ne garde que les entités serpentins distinctes
			  	 nbent = nbs;
			  	 tabent = new EntGeo[nbent];
		     	for (i=0; i<nbs; i++){
		     		tabent[i] = entgeo[i];
		     	}
		    }
		  	
		 }
		catch (EOFException e)
 		{
 		throw new ExceptAtlas("FichierCont","Format fichier","Fichier "+nomfichier+" : fin de fichier anormale");
 		}
		catch (IOException e)
 		{
 		throw new ExceptAtlas("FichierCont","Erreur Ouverture/Lecture","Fichier "+nomfichier+" : "+e.toString());
 		}	
	   catch (NumberFormatException e)
  		{
  		throw new ExceptAtlas("FichierCont","Format des données","Fichier "+nomfichier+" : "+e.toString());
  		}	 	  	
	   catch (ExceptAtlas e) { throw e;}
 	}
 
    /**
     * The parsing is the same as in the single-path constructor, but the file is opened as dossier
     * + "/" + NomFichier. nomfichier keeps only the bare name, and that bare name is what the
     * error messages show.
     */
    public FichierContFichierString(final String dossier, String NomFichier) throws ExceptAtlas
	{
	  int	i, indice, ind, nbs;
      char en[] = new char[15];
	  boolean ins = false;
	  int	taille;
	  int	n;
	  String nomEnt;
	  char[] tab;
	  float[] px,py;
	  nomfichier = NomFichier;
	  File  fich = new File(dossier + "/" + nomfichier);
	  
	 ins = fich.exists();
		
	 try 
	 	{
	 	  if (!ins)
	 	  	throw new ExceptAtlas("FichierCont","Recherche fichier","Le fichier "+nomfichier+
	 	  		" de votre projet n'existe pas");
	 	  DataInputStream	in= new DataInputStream(new BufferedInputStream(new FileInputStream(dossier + "/" + nomfichier),50000));
	 	  i=0;
	 	  while (i<8)
	 		{
	 	  	  en[i]=in.readChar();
	 	  	  i++;
		    }
		  
		  String str= String.copyValueOf(en,0,8);
		  ins = str.compareTo("atlasctr") == 0; //Si identicaux alors verite			 	 
		  if (!ins) throw new ExceptAtlas("FichierCont","Format fichier","le fichier "+nomfichier+
	 	  		" de votre projet n'est pas de type contour");
	 	 	  
	 	  i=0;
	 	  indice=0;
	 	  char c;
	 	  for ( i=0;i<15;i++)
	 	  	{
	 	  		en[i] = in.readChar();
	 	  		if(en[i]!=' ') indice=i;
	 	  	}
	 	  
	 	  indice++;
	 	  nom = String.copyValueOf(en,0,indice);
		  type= in.readChar();
		  longeur = in.readInt();
		  nbent = in.readInt();
		  nbseg = in.readInt();
		  maxx = in.readFloat();
		  minx = in.readFloat();
		  maxy = in.readFloat();
		  miny = in.readFloat();	// lecture de l'entete


		  verifieTailles(fich, nomfichier, longeur, nbent, nbseg);
		  tabent = new EntGeo[nbent]; // soit un objet de chaque type : ponctuel, polygone, ligne
		  
		  EntGeo[] entgeo = new EntGeo[nbent];
		  px=new float[nbseg];
		  py=new float[nbseg];
		  tab = new char[longeur];
		  nbs = 0;    // Nombre d'entités serpentins distinctes
		  ind = 0;    // Compteur de l'entité courante
  		  
		  while (ind < nbent) // TRaitement des entités
	  	  {
		  	  i=-1;			// On supprime les espaces vides en fin de nom
		  	  indice=0;
		  	  while (indice<longeur)
				  {
					  if ((c= tab[indice] = in.readChar()) != ' ') {
						  i=indice;
					  }
					  indice++;		
				  }
		  	nomEnt = String.copyValueOf(tab,0,i+1);
		  	n = in.readInt(); // n : numéro de l'entité
		  	taille = in.readInt(); // nombre de points a lire
		  	verifieNombrePoints(nomfichier, taille, nbseg);
		  	indice=0;

		  	while(indice<taille)
		  		{
		  		  px[indice]= in.readFloat();
		  		  py[indice]=in.readFloat();
		  		  indice++;
		  		}
		  	
		  	switch (type)
	  	      {
		  		case 'p':
//					 Entité ponctuelle
					tabent[ind] = new EntGeoP(nomEnt,n,px[0],py[0]);
					ind++;
				break;
				
				case 's':
//				Entité surfacique
					if (ConfigurationSymelin.DESSIN_FACON_SERPE)				
					{
						entgeo[nbs] = new EntGeoS(nomEnt,n,px,py, taille);
	                    nbs++;
					}
					else
					{
					  EntGeo[] memeNumero = getEntitesNumeros(entgeo, n);
					  if (memeNumero.length==0) {
					    entgeo[nbs] = new EntGeoS(nomEnt,n,px,py,taille);				
                        nbs++;
					  } else
					  {
					    EntGeoS premiere = (EntGeoS)memeNumero[0];
					    premiere.addShape(new EntGeoS(nomEnt,n,px,py,taille));					
					  }
					}
					ind++;
	
					break;
					
				case 'l': // lignes
					tabent[ind] = new EntGeoL(nomEnt,n,px,py,taille);
					ind++;
					break;						
					
				default : throw new ExceptAtlas("FichierCont","Format des données","Le type du contour du fichier "+
	nomfichier+" est incorect");
		  	  }
	  	  }    // while
 		    in.close();
		  	if (type == 's') { 												// On ne garde que les entités serpentins distinctes
		  			 nbent = nbs;		
		  			 tabent = new EntGeo[nbent];
		  			 
		  		     for (i=0; i<nbs; i++){
		  		  		tabent[i] = entgeo[i];
		  		     }
		  	}
	 	 }
	 	catch (EOFException e)
			{
			throw new ExceptAtlas("FichierCont","Format fichier","Fichier "+nomfichier+" : fin de fichier anormale");
			}
	 	catch (IOException e)
			{
			throw new ExceptAtlas("FichierCont","Erreur Ouverture/Lecture","Fichier "+nomfichier+" : "+e.toString());
			}	
	   catch (NumberFormatException e)
			{
			throw new ExceptAtlas("FichierCont","Format des données","Fichier "+nomfichier+" : "+e.toString());
			}	 	  	
	   catch (ExceptAtlas e) { throw e;}
	}

    /**
     * Rejects header values that the file length cannot hold: each name char is 2 bytes, a point
     * is two 4-byte floats, and each record needs at least its name plus two 4-byte ints. Long
     * arithmetic avoids int overflow. For example, lgNom 20 and nbEnt 100 require 100 × 48 = 4800
     * bytes.
     */
    private static void verifieTailles(File fich, String nomFic, int lgNom, int nbEnt, int nbPts) throws ExceptAtlas
    {
        long lg = fich.length();
        if (lgNom < 0 || nbEnt < 0 || nbPts < 0
                || 2L * lgNom > lg || 8L * nbPts > lg
                || (long) nbEnt * (2L * lgNom + 8L) > lg)
            throw new ExceptAtlas("FichierCont","Format des données","Fichier "+nomFic+" : entête incorrecte");
    }

    /**
     * nbPts is the header's per-record maximum, the same value that sized px and py.
     */
    private static void verifieNombrePoints(String nomFic, int nbPoints, int nbPts) throws ExceptAtlas
    {
        if (nbPoints < 0 || nbPoints > nbPts)
            throw new ExceptAtlas("FichierCont","Format des données","Fichier "+nomFic+" : nombre de points incorrect");
    }

    /**
     * Creates or truncates the named file and passes the stream to the inherited stream-based
     * enregistreFichier. If the file cannot be opened, the error is only logged and the caller
     * receives no exception.
     */
    @Override
    public void enregistreFichier(String NomFichier)	{
        try{
            enregistreFichier(new FileOutputStream(NomFichier));
        }
        catch (FileNotFoundException e)
        {
            logger.error(e);
        }
    }
		
} // FichierContFichierString
