package symelin;

/**
 * Géométrie d'une entité, en lecture : ses sommets et leur emprise.
 */
public interface IEntGeo {

	float[] getX();

	float[] getY();

	/**
	 * FichierCont builds the file extent from these four values.
	 */
	float getMinX();

	float getMinY();

	float getMaxX();

	float getMaxY();
}
