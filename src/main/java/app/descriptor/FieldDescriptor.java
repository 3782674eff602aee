/*
 * Holds a field name plus a map from annotation type to annotation. The map is either empty, via
 * create, or filled through a Builder that collects annotations and freezes a copy on build.
 * Equality and hashing cover both the name and the whole map, so two descriptors match only when
 * they carry the same annotations.
 */
package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a field on a particular object by knowing the field name and the
 * annotations on the field.
 */
public final class FieldDescriptor {

    private final String name;
    private final Map properties;


    private FieldDescriptor(
            final String name,
            final Map properties) {

        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(final String name) {
        return new Builder(name);
    }

    public static FieldDescriptor create(final String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the annotation on this field described by the {@code annotationClass}
     * argument, null if none.
     */
    public Annotation getAnnotation(final Class annotationClass) {
        // Looks up by the key addAnnotation stored, annotation.annotationType(); a class never
        // added yields null.
        return (Annotation) properties.get(annotationClass);
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof FieldDescriptor)) {
            return false;
        }

        final FieldDescriptor fieldDescriptor = (FieldDescriptor) o;
        return name.equals(fieldDescriptor.name)
                && properties.equals(fieldDescriptor.properties);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + properties.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the map's values, the annotations themselves, not their type keys.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + '}';
    }

    public static final class Builder {

        private final String name;
        private Map annotations = null;


        Builder(final String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(
                    name,
                    annotations == null
                            ? Collections.emptyMap()
                            : Collections.unmodifiableMap(new HashMap(annotations))
            );
        }

        public Builder addAnnotation(final Annotation annotation) {
            // The map is created on the first add; a builder that never received one builds with
            // the shared empty map.
            if (annotations == null) {
                annotations = new HashMap();
            }
            // Keys are annotation types, so adding a second annotation of the same type replaces
            // the first.
            annotations.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
