/*
 * Converts a WebMessageBoundaryInterface into a c_2 that carries the message body and its ports.
 * Each port handler is wrapped as a WebMessagePortAdapter.
 */
package app.webview.glue;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;

import i1.c_2;
import i1.d_2;

public abstract class WebMessageConverter implements WebMessageBoundaryInterface {

	private static final String[] requiredFeatures = new String[]{"WEB_MESSAGE_ARRAY_BUFFER"};

	/**
	 * Builds one adapter per handler, in the same order. An empty handler array gives an empty
	 * port array.
	 */
	private static d_2[] toPorts(InvocationHandler[] handlers) {
		d_2[] ports = new d_2[handlers.length];

		for (int i = 0; i < handlers.length; i++) {
			InvocationHandler handler = handlers[i];
			ports[i] = new WebMessagePortAdapter(handler);
		}

		return ports;
	}

	public static c_2 convert(WebMessageBoundaryInterface message) {
		d_2[] ports = WebMessageConverter.toPorts(message.getPorts());
		// When the provider lists MESSAGE_PAYLOAD, the typed payload is read. Otherwise getData
		// supplies the body.
		if (WebViewFeature.MESSAGE_PAYLOAD.isInSupportedSet()) {
			WebMessagePayloadBoundaryInterface payload =
			        (WebMessagePayloadBoundaryInterface) n8.a_2.a(WebMessagePayloadBoundaryInterface.class,
			                message.getMessagePayload());
			// payload type 0 is a string, 1 an array buffer; anything else is dropped
			switch (payload.getType()) {
				case 0:
					return new c_2(payload.getAsString(), ports);
				case 1:
					return new c_2(payload.getAsArrayBuffer(), ports);
			}
		} else {
			return new c_2(message.getData(), ports);
		}
		// Reached only for an unrecognised payload type. The null result makes
		// WebMessageListenerAdapter drop the message.
		return null;
	}
}
