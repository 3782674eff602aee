/*
 * Snapshots and restores the static fields of every app class on the classpath. appClasses finds
 * the classpath directory holding Prefs.class and lists its class names, minus framework, library
 * and R classes. record loads and initialises each class, storing every static field's value in
 * fresh and copies of container contents in freshContents. reset reassigns non-final fields from
 * fresh and refills the recorded containers in place, so code still holding those objects sees the
 * restored contents.
 */
package app.core;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test support: Robolectric keeps the app's static state from one test to the next, while each test
 * gets a new application with empty storage. reset() puts that state back to how a new process starts.
 * Its first call initialises every app class and records its static fields (and the contents of its
 * static collections and arrays); later calls restore them. Call it first in @Before.
 */
public final class AppState {
    /**
     * Null until the first reset. Afterwards it maps each recorded static field to its value at
     * recording time, in class-walk order.
     */
    private static Map<Field, Object> fresh;
    /**
     * Holds copies of collection, map and array contents, keyed by field. Only fields that held a
     * container when recorded have an entry.
     */
    private static final Map<Field, Object> freshContents = new HashMap<>();

    public static void reset() throws Exception {
        // The first call only records; the values it finds become the reference state for every
        // later call.
        if (fresh == null) {
            record();
            return;
        }
        for (Map.Entry<Field, Object> entry : fresh.entrySet()) {
            Field field = entry.getKey();
            // Final fields cannot be reassigned here. The only final fields recorded are those
            // holding a container, and those are refilled below.
            if (!Modifier.isFinal(field.getModifiers())) field.set(null, entry.getValue());
            Object contents = freshContents.get(field);
            Object value = entry.getValue();
            // Fields that were null, or not containers, need only the reassignment above.
            if (contents == null || value == null) continue;
            // Works on the recorded object itself, since a non-final field was just set back to
            // it. Any other reference to that object sees the restored contents.
            if (value instanceof Collection) {
                ((Collection<Object>) value).clear();
                ((Collection<Object>) value).addAll((Collection<Object>) contents);
            } else if (value instanceof Map) {
                ((Map<Object, Object>) value).clear();
                ((Map<Object, Object>) value).putAll((Map<Object, Object>) contents);
            } else {
                // An array's length never changes, so copying Array.getLength(value) elements
                // restores the whole recorded array.
                System.arraycopy(contents, 0, value, 0, Array.getLength(value));
            }
        }
    }

    private static void record() throws Exception {
        fresh = new LinkedHashMap<>();
        // Uses Prefs' loader so the classes loaded are the same ones the app's code sees under
        // Robolectric.
        ClassLoader loader = Prefs.class.getClassLoader();
        for (String name : appClasses()) {
            Class<?> cls;
            try {
                // Passing true runs static initialisers now, so the recorded values are the
                // initial ones. Classes that fail to load or initialise are skipped.
                cls = Class.forName(name, true, loader);
            } catch (Throwable notLoadable) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                // Skips instance fields, compiler-generated fields and enum constants.
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isEnumConstant()) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Collection) freshContents.put(field, new ArrayList<>((Collection<?>) value));
                    else if (value instanceof Map) freshContents.put(field, new HashMap<>((Map<?, ?>) value));
                    else if (value != null && value.getClass().isArray()) freshContents.put(field, cloneArray(value));
                    else if (Modifier.isFinal(field.getModifiers())) continue;
                    fresh.put(field, value);
                } catch (Throwable notAccessible) {
                    // a field of a class that is not the app's own (e.g. a library copy) is left as it is
                }
            }
        }
    }

    /**
     * Makes a shallow copy: the elements of an object array are shared with the original.
     */
    private static Object cloneArray(Object array) {
        Object copy = Array.newInstance(array.getClass().getComponentType(), Array.getLength(array));
        System.arraycopy(array, 0, copy, 0, Array.getLength(array));
        return copy;
    }

    private static List<String> appClasses() throws Exception {
        // Takes the first classpath entry with app/core/Prefs.class beneath it as the classes
        // root. orElseThrow throws NoSuchElementException if there is none.
        Path root = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(entry -> new File(entry).toPath())
                .filter(entry -> Files.exists(entry.resolve("app/core/Prefs.class")))
                .findFirst().orElseThrow();
        try (Stream<Path> files = Files.walk(root)) {
            // Paths are made relative to the root. The filter keeps only .class files outside
            // framework, library and Kotlin packages and drops R classes. Names are then
            // converted, for example app/core/Prefs.class becomes app.core.Prefs.
            return files.map(p -> root.relativize(p).toString())
                    .filter(p -> p.endsWith(".class") && !p.startsWith("androidx") && !p.startsWith("android/")
                            && !p.startsWith("com/google") && !p.startsWith("com/android") && !p.startsWith("kotlin")
                            && !p.startsWith("org/") && !p.startsWith("META-INF")
                            && !p.contains("/R$") && !p.endsWith("/R.class"))
                    .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
    }
}
