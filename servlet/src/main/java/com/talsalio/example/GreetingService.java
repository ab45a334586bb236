package com.talsalio.example;

import javax.jws.WebService;

import com.talsalio.Provenance;
import com.talsalio.annotations.Demo;
import com.talsalio.annotations.Deterministic;
import com.talsalio.annotations.Resilient;
import com.talsalio.annotations.Return;
import com.talsalio.annotations.Stateless;
import com.talsalio.annotations.Validity;

/**
 * An example resilient service: a stateless session bean published as a SOAP web service,
 * whose answers carry the provenance headers of the ProvenanceInterceptor.
 */
@javax.ejb.Stateless
@WebService
@Provenance
@Resilient(version = "1.0")
public class GreetingService {

	@Stateless
	@Deterministic
	@Validity(endDate = "2099-12-31T23:59:59+00:00")
	@Return(format = "text/plain")
	public String greet(String name) {
		return "Hello " + name;
	}

	/**
	 * This is the demo twin of greet, with the same annotations, as the checker requires for every
	 * operation.
	 */
	@Demo
	@Stateless
	@Deterministic
	@Validity(endDate = "2099-12-31T23:59:59+00:00")
	@Return(format = "text/plain")
	public String greetDemo(String name) {
		return "Hello demo";
	}
}
