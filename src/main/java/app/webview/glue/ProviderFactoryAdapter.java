package app.webview.glue;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * Adapts a WebViewProviderFactoryBoundaryInterface to WebViewProviderFactory. The feature list is
 * passed through as is. Each object the factory creates goes through n8.a_2.a with its interface
 * class and is then cast to that interface.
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
		return (WebViewProviderBoundaryInterface) n8.a_2.a(WebViewProviderBoundaryInterface.class, this.boundary.createWebView(webView));
	}

	@Override
	public StaticsBoundaryInterface getStatics() {
		return (StaticsBoundaryInterface) n8.a_2.a(StaticsBoundaryInterface.class, this.boundary.getStatics());
	}
}
