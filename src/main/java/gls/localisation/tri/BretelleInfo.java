package gls.localisation.tri;

import gls.geometry.GeoPoint;

/**
 * La jonction d'une bretelle avec sa route : le point de jonction et la position de la bretelle
 * ("d" : elle rejoint la route par son début, sinon par sa fin).
 */
public class BretelleInfo {
    /**
     * "d" means the slip road joins by its start. Any other value means it joins by its end.
     */
    private String positionBretelle;
    private GeoPoint point;

    public BretelleInfo(String positionBretelle, GeoPoint point) {
        this.positionBretelle = positionBretelle;
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getPositionBretelle() {
        return positionBretelle;
    }
}
