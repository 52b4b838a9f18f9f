// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.oobb.exceptions;

/**
 * Thrown when no bounding box (and hence no volume) can be computed.
 */
public class BoundingBoxException extends Exception {

    private static final long serialVersionUID = 1L;

    public BoundingBoxException(String message) {
        super(message);
    }
}
