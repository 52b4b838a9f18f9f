// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.linearalgebra;

/**
 * Vector helpers on double[3] arrays.
 */
public final class Matrix {

    private Matrix() {
    }

    /**
     * Tilt in degrees between the normal and +z: 0 = facing up, 90 = vertical, 180 = facing down.
     * NaN for a zero vector.
     */
    public static double calcTilt(double[] normal) {
        double length = length(normal);
        double cos = Math.max(-1, Math.min(1, normal[2] / length));
        return Math.toDegrees(Math.acos(cos));
    }

    /**
     * Azimuth in degrees of the normal's horizontal part, clockwise from north in [0, 360):
     * 0 = north (+y), 90 = east (+x), 180 = south, 270 = west. 0 when x and y are both zero.
     */
    public static double calcAzimuth(double[] normal) {
        if (normal[0] == 0 && normal[1] == 0) {
            return 0;
        }
        double azimuth = Math.toDegrees(Math.atan2(normal[0], normal[1]));
        if (azimuth < 0) {
            azimuth += 360;
        }
        return azimuth >= 360 ? 0 : azimuth;
    }

    /** Cross product a × b. */
    public static double[] getVectorCrossMultiplication(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /** New vector of length 1 in the direction of v (NaN entries for a zero vector). */
    public static double[] normalize(double[] v) {
        double length = length(v);
        return new double[] {v[0] / length, v[1] / length, v[2] / length};
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
}
