package org.bukkit.persistence;

/* Stand-in for the Bukkit server API: the type of a value kept in a data container. */
public final class PersistentDataType<Z> {

    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<Z> complexType;

    private PersistentDataType(Class<Z> complexType) {
        this.complexType = complexType;
    }

    public Class<Z> getComplexType() { return complexType; }
}
