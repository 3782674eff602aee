package app.webview.glue;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Adapts a WebViewProviderFactoryBoundaryInterface to WebViewProviderFactory. The feature list is
 * passed through as is. Each object the factory creates goes through
 * BoundaryInterfaceReflectionUtil.castToSuppLibClass with its interface class and is then cast to
 * that interface.
 */
public class ProviderFactoryAdapter implements WebViewProviderFactory {

	final WebViewProviderFactoryBoundaryInterface boundary;

	public ProviderFactoryAdapter(WebViewProviderFactoryBoundaryInterface boundary) {
		this.boundary = boundary;
	}

	@Override
	public String[] getSupportedFeatures() {
		return this.boundary.getSupportedFeatures();
	}

	@Override
	public WebViewProviderBoundaryInterface createWebView(WebView webView) {
		return (WebViewProviderBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class, this.boundary.createWebView(webView));
	}

	@Override
	public StaticsBoundaryInterface getStatics() {
		return (StaticsBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, this.boundary.getStatics());
	}
}
