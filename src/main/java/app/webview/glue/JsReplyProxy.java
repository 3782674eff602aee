/*
 * Wraps a JsReplyProxyBoundaryInterface. fromHandler turns an InvocationHandler into that
 * interface through n8.a_2.a. It then asks the interface's getOrCreatePeer for a peer, supplying a
 * factory that builds a JsReplyProxy around it.
 */
package app.webview.glue;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public class JsReplyProxy extends i1.a_2 {

	private JsReplyProxyBoundaryInterface replyProxy;

	public JsReplyProxy(JsReplyProxyBoundaryInterface replyProxy) {
		super();
		this.replyProxy = replyProxy;
	}

	public static JsReplyProxy fromHandler(InvocationHandler handler) {
		final JsReplyProxyBoundaryInterface replyProxy =
		        (JsReplyProxyBoundaryInterface) n8.a_2.a(JsReplyProxyBoundaryInterface.class,
		                handler);
		return (JsReplyProxy) replyProxy.getOrCreatePeer(
		        () -> new JsReplyProxy(replyProxy));
	}
}
