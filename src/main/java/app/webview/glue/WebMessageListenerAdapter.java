/*
 * Receives posted web messages from the WebView provider as boundary callbacks. It converts each
 * message with WebMessageConverter and its reply handle with JsReplyProxy, then forwards both,
 * with the view, origin and frame flag, to an i1.e_2.a_2.
 */
package app.webview.glue;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

import i1.c_2;

public class WebMessageListenerAdapter implements WebMessageListenerBoundaryInterface {

	private i1.e_2.a_2 listener;

	public WebMessageListenerAdapter(i1.e_2.a_2 listener) {
		this.listener = listener;
	}

	@Override
	public String[] getSupportedFeatures() {
		// Advertises the features this adapter handles: the listener itself and array-buffer
		// message payloads.
		return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
	}

	@Override
	public void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame,
	                          InvocationHandler replyProxy) {

		WebMessageBoundaryInterface messageBoundary =
		        (WebMessageBoundaryInterface) n8.a_2.a(WebMessageBoundaryInterface.class, message);

		c_2 convertedMessage = WebMessageConverter.convert(messageBoundary);
		// A message WebMessageConverter could not convert is dropped: no reply proxy is built and
		// the listener is not called.
		if (convertedMessage != null) {
			JsReplyProxy convertedJsReplyProxy = JsReplyProxy.fromHandler(replyProxy);
			listener.a(view, convertedMessage, sourceOrigin, isMainFrame, convertedJsReplyProxy);
		}

	}

}
