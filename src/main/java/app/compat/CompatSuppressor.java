/*
 * Marks one throwable as suppressed by another. It calls the platform Throwable.addSuppressed when
 * the Android SDK level is 19 or higher, or when no level can be read; otherwise it hands the pair
 * to the base Suppressor. The SDK level is read once, by reflection, when the holder class is
 * first used.
 */
package app.compat;

import java.lang.reflect.Field;

import app.support.Suppressor;

import kotlin.jvm.internal.Intrinsics;

public class CompatSuppressor extends Suppressor {

    private static final class SdkVersionHolder {

        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        public static final Integer SDK_INT;

        static {
            Integer value = null;
            // Reflection keeps the class free of a compile-time Android dependency; a missing
            // class or field is swallowed and leaves value null.
            try {
                Class androidBuildVersionClass = Class.forName("android.os.Build$VERSION");
                Field versionField = androidBuildVersionClass.getField("SDK_INT");
                Object versionValue = versionField.get(null);
                value = versionValue instanceof Integer ? (Integer) versionValue : null;
            } catch (Throwable ignored) {
            }
            // A missing or non-positive value is stored as null, and isAtLeastApi treats null as
            // every level, so outside Android the direct call is used.
            SDK_INT = value != null && value > 0 ? value : null;
        }
    }

    private final boolean isAtLeastApi(int apiLevel) {
        Integer sdkInt = SdkVersionHolder.SDK_INT;
        return sdkInt == null || sdkInt >= apiLevel;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isAtLeastApi(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
