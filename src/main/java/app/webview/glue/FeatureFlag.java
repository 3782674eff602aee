/*
 * Describes a WebView feature that counts as supported when its own check passes or when the
 * installed WebView provider lists its flag name. Each constructor adds the new flag to a shared
 * static set, which getInstances exposes read-only. The subclasses fix isAvailable to an SDK_INT
 * threshold or to false. The provider's feature list is fetched only once, the first time
 * isInSupportedSet touches SupportedFeatures.
 */
package app.webview.glue;

import android.os.Build;

import androidx.webkit.internal.ConditionallySupportedFeature;
import androidx.webkit.internal.WebViewGlueCommunicator;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class FeatureFlag implements ConditionallySupportedFeature {
	/**
	 * Flags are added and never removed. Because equals is not overridden, two objects with the
	 * same names are both kept.
	 */
	private static final Set instances = new HashSet();
	private final String flagName;
	private final String name;

	FeatureFlag(String name, String flagName) {
		this.name = name;
		this.flagName = flagName;
		instances.add(this);
	}

	public static Set getInstances() {
		// The view cannot be modified by callers but still reflects flags constructed later.
		return Collections.unmodifiableSet(instances);
	}

	public abstract boolean isAvailable();

	@Override
	public String getPublicFeatureName() {
		return this.name;
	}

	@Override
	public boolean isSupported() {
		// The SDK check runs first, and the provider list is consulted only when it fails.
		return this.isAvailable() || this.isInSupportedSet();
	}

	public boolean isInSupportedSet() {
		return BoundaryInterfaceReflectionUtil.containsFeature(FeatureFlag.SupportedFeatures.supported, this.flagName);
	}

	// Features reported by the installed WebView provider, loaded on first use
	private abstract static class SupportedFeatures {
		/**
		 * A holder class is used so that this static initializer runs on first access, not when
		 * FeatureFlag loads. If the factory call throws, the failure surfaces at that first access
		 * as an initializer error.
		 */
		static final Set supported = new HashSet(Arrays.asList(WebViewGlueCommunicator.getFactory().getWebViewFeatures()));
	}

	public abstract static class Api33Feature extends FeatureFlag {

		Api33Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 33;
		}
	}

	public static class Api29Feature extends FeatureFlag {

		Api29Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 29;
		}
	}

	public static class Api28Feature extends FeatureFlag {

		Api28Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 28;
		}
	}

	public static class Api27Feature extends FeatureFlag {

		Api27Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 27;
		}
	}

	public static class Api26Feature extends FeatureFlag {

		Api26Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 26;
		}
	}

	public static class Api24Feature extends FeatureFlag {

		Api24Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 24;
		}
	}

	public static class Api23Feature extends FeatureFlag {

		Api23Feature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return Build.VERSION.SDK_INT >= 23;
		}
	}

	/**
	 * Never available by SDK, so such a flag is supported only when the provider lists its flag
	 * name.
	 */
	public static class DisabledFeature extends FeatureFlag {

		DisabledFeature(String name, String flagName) {
			super(name, flagName);
		}

		@Override
		public final boolean isAvailable() {
			return false;
		}
	}
}
