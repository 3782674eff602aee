/*
 * Holds a WebMessagePortBoundaryInterface obtained by passing the given InvocationHandler, with
 * that interface class, through n8.a_2.a.
 */
package app.webview.glue;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

public class WebMessagePortAdapter extends i1.d_2 {
	
	private WebMessagePortBoundaryInterface port;
	
	public WebMessagePortAdapter(InvocationHandler handler){
		super();
		this.port = (WebMessagePortBoundaryInterface) n8.a_2.a(WebMessagePortBoundaryInterface.class, handler);
	}
}
