/*
 * Contract between app code and the support-library boundary interfaces: every WebView passed to
 * createWebView gets its own provider object, while getStatics serves calls tied to no single
 * WebView.
 */
package app.webview.glue;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

// androidx.webkit's internal WebViewProviderFactory, with the members ProviderFactoryAdapter
// implements: the provider's supported features, a provider per WebView, and its statics.
public interface WebViewProviderFactory {

	String[] getSupportedFeatures();

	WebViewProviderBoundaryInterface createWebView(WebView webView);

	StaticsBoundaryInterface getStatics();
}
