package com.galrolia.graph;

import com.galrolia.utils.math.PointXY;

import org.json.JSONException;
import org.json.JSONObject;

// Ancrage d'un point extra d'Edge à une cellule, indépendamment par axe : chaque axe
// peut suivre CELL_1, CELL_2 ou rester indépendant (NONE). apply() place le point à la
// position de la cellule plus le delta, sur chaque axe ancré à l'extrémité donnée.
public class ExtraPointAnchor {

    // NONE : axe non ancré (reste indépendant de la cellule)
    // CELL_1 / CELL_2 : extrémité suivie ; anchorX peut pointer vers une extrémité
    // différente de anchorY
    public enum Endpoint {
        /**
         * anchorX may follow a different endpoint than anchorY.
         */
        NONE, CELL_1, CELL_2
    }

    private final Endpoint anchorX;
    private final Endpoint anchorY;
    // delta relatif à getX()/getY() de la cellule ancrée, par axe ; la valeur d'un axe
    // non ancré n'est jamais lue par apply()
    private final double deltaX;
    private final double deltaY;

    public ExtraPointAnchor(Endpoint anchorX, double deltaX, Endpoint anchorY, double deltaY) {
        this.anchorX = anchorX;
        this.deltaX = deltaX;
        this.anchorY = anchorY;
        this.deltaY = deltaY;
    }

    public ExtraPointAnchor(JSONObject json) throws JSONException {
        // Missing keys default to NONE and 0, giving an anchor that moves nothing.
        this.anchorX = json.optEnum(Endpoint.class, "AnchorX", Endpoint.NONE);
        this.anchorY = json.optEnum(Endpoint.class, "AnchorY", Endpoint.NONE);
        this.deltaX = json.optDouble("DeltaX", 0d);
        this.deltaY = json.optDouble("DeltaY", 0d);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AnchorX", anchorX.name());
        json.put("AnchorY", anchorY.name());
        json.put("DeltaX", deltaX);
        json.put("DeltaY", deltaY);
        return json;
    }

    public Endpoint getAnchorX() {
        return anchorX;
    }

    public Endpoint getAnchorY() {
        return anchorY;
    }

    public double getDeltaX() {
        return deltaX;
    }

    public double getDeltaY() {
        return deltaY;
    }

    /**
     * True when at least one axis follows this endpoint.
     */
    public boolean refersTo(Endpoint endpoint) {
        return anchorX == endpoint || anchorY == endpoint;
    }

    // applique le delta sur les axes ancrés de cet endpoint, relativement à la position
    // courante de `cell` (appelé par Edge.applyAnchors)
    public void apply(PointXY extraPoint, Endpoint endpoint, CellBase<?, ?> cell) {
        if (anchorX == endpoint) {
            extraPoint.setX(cell.getX() + deltaX);
        }
        if (anchorY == endpoint) {
            extraPoint.setY(cell.getY() + deltaY);
        }
    }

    /**
     * An empty anchor never changes a point in apply().
     */
    public boolean isEmpty() {
        return anchorX == Endpoint.NONE && anchorY == Endpoint.NONE;
    }

}
