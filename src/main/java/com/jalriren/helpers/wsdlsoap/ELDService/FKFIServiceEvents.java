/*
 * Starting fires before background work begins; Completed fires afterwards with its outcome.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

public interface FKFIServiceEvents	{
	void Starting();
	void Completed(FKFOperationResult result);	}
