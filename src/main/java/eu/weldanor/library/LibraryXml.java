package eu.weldanor.library;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads a library shipped as an XML classpath resource with JAXB.
 */
public final class LibraryXml {

    private LibraryXml() {
    }

    /**
     * @param resource absolute classpath name, e.g. "/eu/weldanor/library/BuildingPhysicsLibrary.xml"
     * @throws IllegalStateException naming the resource when it is missing or cannot be read
     */
    public static <T> T read(final Class<T> type, final String resource) {
        try (InputStream in = LibraryXml.class.getResourceAsStream(resource)) {
            Objects.requireNonNull(in, resource);
            return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(in));
        } catch (JAXBException | IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }
}
