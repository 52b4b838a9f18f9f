package eu.weldanor.datamodel.attributes;

/**
 * Typed key of a value stored on a {@link eu.weldanor.datamodel.WeldaNorModel}.
 */
public class ModelAttribute<T> {

    private final String key;
    private final Class<T> type;

    public ModelAttribute(String key, Class<T> type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Class<T> getType() {
        return type;
    }
}
