package app.core;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test support: Robolectric keeps the app's static state from one test to the next, while each test
 * gets a new application with empty storage. reset() puts that state back to how a new process starts:
 * Prefs' cache and CoinBalance's balance as declared, no overlay shown, and every singleton instance of
 * the app's classes dropped. Call it in @Before.
 */
public final class AppState {
    private static List<String> appClasses;

    public static void reset() throws Exception {
        for (Field field : Prefs.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == int.class) field.setInt(null, field.getName().equals("wordWidgetSelectedListId") ? -3 : -1);
            else if (type == float.class) field.setFloat(null, 0f);
            else if (type == boolean.class) field.setBoolean(null, false);
            else field.set(null, null);
        }
        set(CoinBalance.class, "balance", -1);
        set(CoinBalance.class, "previousBalance", 0);
        app.dialog.OverlayPanel.activeOverlay = null;
        ClassLoader loader = Prefs.class.getClassLoader();
        for (String name : appClasses()) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (Throwable notLoadable) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static void set(Class<?> cls, String name, int value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    private static List<String> appClasses() throws Exception {
        if (appClasses == null) {
            Path root = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                    .map(entry -> new File(entry).toPath())
                    .filter(entry -> Files.exists(entry.resolve("app/core/Prefs.class")))
                    .findFirst().orElseThrow();
            try (Stream<Path> files = Files.walk(root)) {
                appClasses = files.map(p -> root.relativize(p).toString())
                        .filter(p -> p.endsWith(".class") && !p.startsWith("androidx") && !p.startsWith("android/")
                                && !p.startsWith("com/google") && !p.startsWith("com/android") && !p.startsWith("kotlin")
                                && !p.contains("/R$") && !p.endsWith("/R.class"))
                        .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList());
            }
        }
        return appClasses;
    }
}
