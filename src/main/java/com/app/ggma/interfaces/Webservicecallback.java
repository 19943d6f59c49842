/*
 * Callback that takes a result object with an int code and returns a stored response.
 */
package com.app.ggma.interfaces;

public interface Webservicecallback {

	public void setResponse(Object postexecuteresult, int responcecode);

	public Object getResonse();
}
