package pl.oblevia.electricscreenfree.background.geometry;

/**
 * A plain 2D vector with mutable coordinates.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Turns the vector in place by the given angle in degrees; positive turns clockwise on screen,
     * where y grows downwards.
     */
    public void rotate(double degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float nx = (float) (x * cos - y * sin);
        float ny = (float) (x * sin + y * cos);
        x = nx;
        y = ny;
    }
}
