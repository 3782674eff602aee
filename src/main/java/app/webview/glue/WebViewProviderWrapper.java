/*
 * Forwards web message listener registration, listener removal and audio muting to a
 * WebViewProviderBoundaryInterface.
 */
package app.webview.glue;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class WebViewProviderWrapper {

	WebViewProviderBoundaryInterface webViewProvider;

	public WebViewProviderWrapper(WebViewProviderBoundaryInterface webViewProvider) {
		this.webViewProvider = webViewProvider;
	}

	/**
	 * The listener is wrapped in a WebMessageListenerAdapter and passed through n8.a_2.c before it
	 * reaches the provider. Removal later uses the same jsObjectName.
	 */
	public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, i1.e_2.a_2 listener) {
		webViewProvider.addWebMessageListener(jsObjectName, allowedOriginRules,
				n8.a_2.c(new WebMessageListenerAdapter(listener)));
	}

	public void removeWebMessageListener(String jsObjectName) {
		webViewProvider.removeWebMessageListener(jsObjectName);
	}

	public void setAudioMuted(boolean mute) {
		webViewProvider.setAudioMuted(mute);
	}
}
