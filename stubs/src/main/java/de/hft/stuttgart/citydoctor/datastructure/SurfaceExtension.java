// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

/**
 * Extension data attached to a {@link BoundarySurface}, stored there under its namespace URI.
 */
public interface SurfaceExtension {

    /** Namespace under which the surface stores this extension. */
    String getNamespaceUri();

    /** Called by {@link BoundarySurface#addExtension(SurfaceExtension)} with the owning surface. */
    void setBoundarySurface(BoundarySurface surface);
}
