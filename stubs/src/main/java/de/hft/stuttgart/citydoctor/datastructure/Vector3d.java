// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

/**
 * Immutable three-dimensional vector.
 */
public class Vector3d {

    private final double x;
    private final double y;
    private final double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Returns a new array {x, y, z}. */
    public double[] getCoordinatesArray() {
        return new double[] {x, y, z};
    }

    /** Cross product this × other. */
    public Vector3d cross(Vector3d other) {
        return new Vector3d(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /** Euclidean length. */
    public double getLength() {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
