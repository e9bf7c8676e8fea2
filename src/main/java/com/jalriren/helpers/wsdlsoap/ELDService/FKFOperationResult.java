/*
 * Outcome of one async call: Result on success, Exception on failure, and MethodName in both
 * cases.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

public class FKFOperationResult<T> {
	public Object Tag;
	public T Result;
	public Exception Exception;
	public String MethodName;

}
