package gls.outils.ui.carto;

/**
 * Constantes communes des outils de cartographie.
 */
public interface ConstantesCarto {
}
