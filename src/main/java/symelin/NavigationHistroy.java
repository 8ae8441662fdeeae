/*
 * Keeps a stack of past map views for going back. setOrigine and setZoom edit the current view in
 * place. ajoutNavigation pushes a clone of it unless it is still the (-1, -1, -1) start value or
 * is already stored. getDerniereNavigation pops the newest entry, and indiceCourant tracks the
 * stack size.
 */
package symelin;

import java.awt.geom.Point2D;
import java.util.Vector;

import org.apache.log4j.Logger;

public class NavigationHistroy {

	protected static Logger logger = Logger.getLogger("Navigation");

	Vector<Navigation> historique = null;
	int indiceCourant = -1;
	Navigation navigationCourante = new Navigation(-1, -1, -1);

	public NavigationHistroy() {
		historique = new Vector<Navigation>();
		indiceCourant = -1;
	}

	public void addNavigation(Navigation n) {
		historique.add(n);
		indiceCourant = historique.size();
	}

	/**
	 * Example: after two adds the index and the size are both 2, so successive calls return the
	 * second entry, then the first, then null. If the index is out of range while entries remain,
	 * the first entry is returned without being removed.
	 */
	public Navigation getDerniereNavigation() {
		Navigation result = null;
		if (indiceCourant > 0 && indiceCourant <= historique.size()) {
			indiceCourant--;
			result = historique.remove(historique.size() - 1);
		} else {
			if (historique.size() > 0) {
				result = historique.get(0);
			}
		}
		return result;
	}

	public void ajoutNavigation() {
		if (!navigationCourante.equals(new Navigation(-1, -1, -1))) {
			if (historique.size() > 0) {
				for (Navigation navigation : historique) {
					if (navigationCourante.equals(navigation)) {
						return;
					}
				}
				if (!navigationCourante
						.equals(historique.get(historique.size() - 1))) {
					addNavigation(navigationCourante.clone());
				}
			} else {
				addNavigation(navigationCourante.clone());
			}
			navigationCourante = navigationCourante.clone();
		}
	}

	public void setOrigine(Point2D.Double origine) {
		if (origine != null) {
			navigationCourante.setX(origine.x);
			navigationCourante.setY(origine.y);
		}
	}

	public void setZoom(double zoom) {
		navigationCourante.setZoom(zoom);
	}
}
