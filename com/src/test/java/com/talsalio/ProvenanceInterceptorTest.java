/*
 * Drives ProvenanceInterceptor with mocked web-service, message and invocation contexts, and
 * inspects the header map it puts into the message context. When /resilient/.framework exists, the
 * headers are taken from its lines. When the file is absent, a single header explains that it
 * cannot be read. A separate test checks that an exception thrown by the intercepted method
 * reaches the caller unchanged.
 */
package com.talsalio;

import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.interceptor.InvocationContext;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class ProvenanceInterceptorTest {

	/**
	 * Runs one interception whose proceed returns "answer" and asserts that the value passes
	 * through. verify then requires exactly one put under HTTP_RESPONSE_HEADERS, and the captor
	 * hands back the map given to that call.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, List<String>> intercept() throws Exception {
		ProvenanceInterceptor interceptor = new ProvenanceInterceptor();
		// The field is set directly on the instance; no container injection happens in this test.
		interceptor.wsContext = mock(WebServiceContext.class);
		MessageContext msgContext = mock(MessageContext.class);
		when(interceptor.wsContext.getMessageContext()).thenReturn(msgContext);
		InvocationContext ctx = mock(InvocationContext.class);
		when(ctx.proceed()).thenReturn("answer");

		assertEquals("answer", interceptor.intercept(ctx));
		ArgumentCaptor<Map> headers = ArgumentCaptor.forClass(Map.class);
		verify(msgContext).put(eq(MessageContext.HTTP_RESPONSE_HEADERS), headers.capture());
		return headers.getValue();
	}

	@Test
	void headersComeFromFrameworkFileOrSayItCannotBeRead() throws Exception {
		// The path is absolute, so the test needs a writable /resilient directory.
		File framework = new File("/resilient/.framework");
		try (FileOutputStream out = new FileOutputStream(framework)) {
			out.write("releaseVersion=1.2\nsourceCodeRevision=r42\nlastUpdate=2026-12-01\n".getBytes("UTF-8"));
		}
		Map<String, List<String>> headers = intercept();
		// Each of the three key=value lines becomes one header whose value is a single-element
		// list.
		assertEquals(3, headers.size());
		assertEquals(singletonList("1.2"), headers.get("releaseVersion"));
		assertEquals(singletonList("r42"), headers.get("sourceCodeRevision"));
		assertEquals(singletonList("2026-12-01"), headers.get("lastUpdate"));

		// With the file gone, the same interception yields only the failure message under
		// ProvenanceEnrichedHeader.
		framework.delete();
		assertEquals(singletonList("Can't read attributes from /resilient/.framework"),
				intercept().get("ProvenanceEnrichedHeader"));
	}

	@Test
	void faultOfTheBusinessMethodReachesTheCaller() throws Exception {
		ProvenanceInterceptor interceptor = new ProvenanceInterceptor();
		interceptor.wsContext = mock(WebServiceContext.class);
		InvocationContext ctx = mock(InvocationContext.class);
		IllegalStateException fault = new IllegalStateException("fault");
		when(ctx.proceed()).thenThrow(fault);
		// assertSame proves the very exception object was rethrown, not a wrapper around it.
		assertSame(fault, assertThrows(IllegalStateException.class, () -> interceptor.intercept(ctx)));
	}
}
