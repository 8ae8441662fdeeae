/*
 * Draws one layer's legend block at (x, y) and answers clicks on it. setHaut derives the block
 * height from the detail flag and the layer's background color count, scaled by the screen
 * proportion. dessineLegende and isClickSurCouche read that cached height, so it must be refreshed
 * (by the constructor, setDetail or getHaut) after the layer's colors change. The block shows a
 * visibility checkbox, the layer name with its container's name, and, in detail mode, one symbol
 * and label row per color. Every offset is in base units multiplied by AtlasEnv screen
 * proportions, so drawing and hit tests line up.
 */
package symelin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class Legende {
	/**
	 * Header height in base units before vertical screen scaling; it covers the checkbox and the
	 * name lines.
	 */
	private static final int hautlegende_d = 25;
	/**
	 * Cached total height in pixels, assigned only by setHaut.
	 */
	private int haut = 0;
	private Couche cou;
	private int y;
	private int x;
	/**
	 * When true, the block also lists one row per background color of the layer.
	 */
	boolean topdetail;

	public Legende(Couche c, int col, int lg, boolean t) {
		cou = c;
		y = lg;
		x = col;
		topdetail = t;
		setHaut();
	}

	public final void setX(int a) {
		x = a;
	}

	public final void setY(int a) {
		y = a;
	}

	/**
	 * Toggles detail mode and recomputes the height right away, since the height depends on the
	 * flag.
	 */
	public final void setDetail() {
		topdetail = !topdetail;
		setHaut();
	}

	/**
	 * Worked example with a vertical proportion of 1.0 and 3 colors: detail on gives 25 + 3 * 7 +
	 * 2 = 48 pixels, because each (int) cast truncates 7.5 to 7 and 2.5 to 2, while detail off
	 * gives 25 + 2 = 27. The per-color step of 7.5 matches the one dessineLegende adds for each
	 * row.
	 */
	public final void setHaut() {
		int nbrcoul = cou.getCouleursFond().length;
		// Recupere les dimension de l'écran.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension mondim = tk.getScreenSize();

		int hautlegende = (int) (hautlegende_d * AtlasEnv
				.getProportionEcranY(mondim.height));

		if (topdetail) {
			haut = hautlegende + nbrcoul * (int) (7.5f * AtlasEnv.getProportionEcranY(mondim.height))
					+ (int) (2.5f * AtlasEnv.getProportionEcranY(mondim.height));
		} else {
			haut = hautlegende
					+ (int) (2.5f * AtlasEnv.getProportionEcranY(mondim.height));
		}
	}

	/**
	 * Recomputes before returning, so the value follows the current screen size and color count.
	 */
	public final int getHaut() {
		setHaut();
		return haut;
	}

	public final int getY() {
		return y;
	}
	
	/**
	 * Hit test over the whole block, 105 base units wide and the cached height tall, matching the
	 * background rectangle drawn by dessineLegende.
	 */
	public final boolean isClickSurCouche(int clickX, int clickY) {
		boolean result=false;
		// Recupere les dimension de l'écran.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension ecranSize = tk.getScreenSize();
		float propEcranX = AtlasEnv.getProportionEcranX(ecranSize.width);
		float propEcranY = AtlasEnv.getProportionEcranY(ecranSize.height);

		Rectangle zone = new Rectangle(x, y, (int) (propEcranX * 105), haut);
		result=zone.contains(clickX, clickY);
		return result;
	}
	
	/**
	 * Hit area is only the visibility checkbox. Its X adds the legend's own x, like the
	 * box drawn in dessineLegende, so the two line up.
	 */
	public final boolean isClickLegendeSurVisible(int clickX, int clickY) {
		boolean result=false;
		// Recupere les dimension de l'écran.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension ecranSize = tk.getScreenSize();
		float propEcranX = AtlasEnv.getProportionEcranX(ecranSize.width);
		float propEcranY = AtlasEnv.getProportionEcranY(ecranSize.height);

		Rectangle zone = new Rectangle(x + (int) (propEcranX * 2.5f), getY()
				+ (int) (4.5f * propEcranY), (int) (propEcranX * 6f),
				(int) (propEcranY * 6f));
		
		result=zone.contains(clickX, clickY);
		return result;
	}

	/**
	 * bk fills the background and the checkbox; fk draws the cross, the text and the outlines. The
	 * background is raised with fill3DRect when the layer is selected and flat otherwise.
	 */
	public final void dessineLegende(Graphics2D g, Color bk, Color fk) {
		int lgp = y;
		String nomcou = cou.getNom();
		Color[] couleurs = cou.getCouleursFond();
		String[] libelles = cou.getLibelles();

		// Recupere les dimension de l'écran.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension ecranSize = tk.getScreenSize();
		float propEcranX = AtlasEnv.getProportionEcranX(ecranSize.width);
		float propEcranY = AtlasEnv.getProportionEcranY(ecranSize.height);

		int width = ecranSize.width;

		int hautlegende = (int) (hautlegende_d
				* AtlasEnv.getProportionEcranY(ecranSize.height));
		int minx = 0;
		minx = x;

		g.setColor(bk);
		if (cou.isSelection()) {
			g.fill3DRect(x, y, (int) (propEcranX * 105), haut, true);
		} else {
			g.fillRect(x, y, (int) (propEcranX * 105), haut);
		}
		g.fill3DRect(x + (int) (propEcranX * 2.5f), y + (int) (propEcranY * 4.5f),
				(int) (propEcranX * 6f), (int) (propEcranY * 6f), true);
		// The visible state shows as two diagonals inset one pixel inside the checkbox so they
		// stay within its border.
		if (cou.isVisible()) {

			g.setColor(fk);
			g.drawLine(x + (int) (propEcranX * 2.5f) + 1, y
					+ (int) (propEcranY * 4.5f) + 1, x + (int) (propEcranX * 2.5f)
					+ (int) (propEcranX * 6f) - 1, y
					+ (int) (propEcranY * 4.5f) + (int) (propEcranY * 6f) - 1);
			g.drawLine(x + (int) (propEcranX * 2.5f) + 1, y
					+ (int) (propEcranY * 4.5f) + (int) (propEcranY * 6f) - 1, x
					+ (int) (propEcranX * 2.5f) + (int) (propEcranX * 6f) - 1, y
					+ (int) (propEcranY * 4.5f) + 1);
		}
		g.setFont(new Font("Courier", Font.BOLD, AtlasEnv.getProportionPoliceX(
				width, 1)));
		g.setColor(fk);
		// Names over 23 characters are split: a 30-character name puts characters 0 to 22 on the
		// first line and the remaining 7 on a second line, which pushes the container name from
		// row 16 down to row 21.
		int nb = 23;
		if (nomcou.length() > nb) {
			g.drawString(nomcou.substring(0, nb), minx + (int) (propEcranX * 11f),
					lgp + (int) (propEcranY * 10f));
			g
					.drawString(nomcou.substring(nb, nomcou.length()), minx
							+ (int) (propEcranX * 11f), lgp
							+ (int) (propEcranY * 16f));
			g.drawString("      (" + cou.getCont().getNom() + ")", minx
					+ (int) (propEcranX * 11f), lgp + (int) (propEcranY * 21f));

		} else {
			g.drawString(nomcou, minx + (int) (propEcranX * 11f), lgp
					+ (int) (propEcranY * 10f));
			g.drawString("      (" + cou.getCont().getNom() + ")", minx
					+ (int) (propEcranX * 11f), lgp + (int) (propEcranY * 16f));
		}

		// Color rows start just below the header, at y plus the scaled header height.
		lgp = y + hautlegende;
		if (topdetail) {
			g.setFont(new Font("Courier", Font.BOLD, AtlasEnv
					.getProportionPoliceX(width, 2)));
			for (int i = 0; i < couleurs.length; i++) {
				// The symbol follows the container type: 's' draws a raised filled square, 'l' a
				// white outlined box crossed by a colored bar, and 'p' a filled outlined circle;
				// any other type gets only its label.
				switch (cou.getCont().getType()) {
				case 's':
					g.setColor(couleurs[i]);
					g
							.fill3DRect(x + (int) (propEcranX * 7.5f), lgp,
									(int) (propEcranX * 7.5f),
									(int) (propEcranY * 5f), true);
					break;
				case 'l':
					g.setColor(Color.white);
					g.fillRect(x + (int) (propEcranX * 7.5f), lgp,
							(int) (propEcranX * 7.5f), (int) (propEcranY * 5f));
					g.setColor(fk);
					g.drawRect(x + (int) (propEcranX * 7.5f), lgp,
							(int) (propEcranX * 7.5f), (int) (propEcranY * 5f));
					g.setColor(couleurs[i]);
					g.fillRect(x + (int) (propEcranX * 7.5f) + 1, lgp
							+ (int) (propEcranY * 2f), (int) (propEcranX * 7.5f)
							- 1, (int) (propEcranY * 1.5f));
					break;
				case 'p':
					g.setColor(couleurs[i]);
					g.fillOval(x + (int) (propEcranX * 7.5f), lgp,
							(int) (propEcranX * 5f), (int) (propEcranY * 5f));
					g.setColor(fk);
					g.drawOval(x + (int) (propEcranX * 7.5f), lgp,
							(int) (propEcranX * 5f), (int) (propEcranY * 5f));
					break;
				}
				g.setColor(fk);
				// libelles is indexed in step with couleurs, so it needs at least as many entries.
				g
						.drawString(libelles[i], x + (int) (propEcranX * 17.5f),
								lgp + (int) (propEcranY * 5f));
				// Each row moves down 7.5 scaled units, the same step setHaut counts per color.
				lgp += (int) (propEcranY * 7.5f);
			}
		}
	}
}
