package gls.gps.module;

/**
 * classe permettant de manipuler les données contenues dans une trame de gps.
 * Chaque objet créé doit être lié à une trame. Les méthodes permettent de travailler sur la trame, sans avoir besoin du comprendre le fonctionnement de celle ci. Ces méthodes peuvent être surchargées si la gestion de certains cas n'est pas complète.
 */
public class TrameNMEA
{

	// contient la position courante dans la trame, c'est à dire la position après le dernier champ de donnée envoyé par la méthode getNextValue()
	int index;

	// contient la trame sous forme de chaine
	String _s;

	/**
	 * crée une trame vide pour diverses manipulations
	 */
	public TrameNMEA()
	{
		_s = "";
		this.reset();
	}

	/**
	 * crée une trame a partir de la chaine passée en paramètre
	 * 
	 * @param s
	 *            la chaine décrivant la trame
	 */
	public TrameNMEA(String s)
	{
		_s = s;
		this.reset();
	}

	/**
	 * modifie la trame à qui appartient cet objet
	 * 
	 * @param s
	 *            la nouvelle trame sous forme de chaine
	 */
	public void setString(String s)
	{
		_s = s;
		this.reset();
	}

	/**
	 * retourne le prochain champ de données de la trame ; après le dernier
	 * champ, la lecture repart au début de la trame
	 * 
	 * @return le prochain champ de donnée de la trame
	 */
	public String getNextValue()
	{
		String retour = null;
		int x, y;
		x = _s.indexOf(",", index);
		y = _s.indexOf(",", x + 1);
		if (y == -1)
		{
			retour = _s.substring(x + 1, _s.indexOf("*"));
			index = 0;
		}
		else
		{
			retour = _s.substring(x + 1, y);
			index = y;
		}
		return retour;
	}

	/**
	 * réinitialise la position de lecture dans la trame, ceci permet de repartir à la premiére donnée de la trame
	 * L'appel à cette méthode reinitialise l'itérateur servant à parcourir les différents champs de donnés contenus dans la trame
	 */
	public void reset()
	{
		index = 0;
	}

	/**
	 * permet de récupérer le type de la trame
	 * 
	 * @return le type de la trame (le texte avant la première virgule), ou une
	 *         chaine vide s'il n'y a pas de virgule
	 * 
	 */
	public String getType()
	{
		int i = _s.indexOf(",");
		return (i == -1 ? "" : _s.substring(0, i));
	}

	/**
	 * renvoit la trame sous forme de chaine de caractères
	 * 
	 * @return la trame sous forme de chaine
	 */
	@Override
	public String toString()
	{
		return _s;
	}

	/**
	 * permet de récupérer la valeur d'un champ de la trame, le champ étant spécifié par sa position dans la trame
	 * @param n le numéro du champ
	 * @return la donnée trouvée à ce numéro
	 * 
	 */
	public String getVal(int n)
	{
		this.reset();
		if (n == 0)
		{
			return getType();
		}
		for (int i = 0; i < n - 1; i++)
		{
			getNextValue();
		}
		String rep = getNextValue();
		return rep;

	}

	/**
	 * cette méthode permet de savoir si la trame est complète, comme certaines
	 * données peuvent n'avoir aucun sens lors d'une trame gps incomplète (vitesse de surface lors d'une trame GGA), un moyen de vérifier cela est nécessaire
	 * 
	 * @return vrai si la trame est complète, faux sinon
	 */
	public boolean isValide()
	{
		return isValide(_s);
	}

	/**
	 * cette méthode permet de savoir si une trame GPS est complète, comme certaines
	 * données peuvent n'avoir aucun sens lors d'une trame gps incomplète (vitesse de surface pour une trame GGA), un moyen de vérifier cela est nécessaire
	 * 
	 * @return vrai si la trame est complète, faux sinon
	 */
	public static boolean isValide(String trame)
	{
		char m;
		int str = 0;
		boolean retour = true;
		try
		{
			// somme de contrôle annoncée après le dernier '*'
			String controle = trame.substring(trame.lastIndexOf("*") + 1);
			boolean correspond = false;
			for (char c : trame.toCharArray())
			{
				m = c;
				if (m == '*') break;
				if (m != '$')
				{
					str = str ^ m;
				}
				correspond = controle.startsWith(String.format("%02X", str));
			}
			return correspond;
		}
		catch (Exception ex)
		{
			System.out.println("erreur lors du calcul...");
		}
		return retour;
	}

}
