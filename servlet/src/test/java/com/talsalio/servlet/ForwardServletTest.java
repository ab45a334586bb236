/*
 * Calls ForwardServlet.doGet with a mocked request, response and dispatcher, stubbing only the
 * request URL, and checks which resource the path picks. A URL ending in rss forwards to
 * /update.rss, and one ending in contact forwards to /service.contact. A deeper path forwards
 * nowhere.
 */
package com.talsalio.servlet;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class ForwardServletTest {

	/**
	 * JUnit builds a new test instance per method, so every test gets fresh mocks with no recorded
	 * calls.
	 */
	private final HttpServletResponse response = mock(HttpServletResponse.class);
	private final HttpServletRequest request = mock(HttpServletRequest.class);
	private final RequestDispatcher view = mock(RequestDispatcher.class);

	private void get(String url) throws Exception {
		when(request.getRequestURL()).thenReturn(new StringBuffer(url));
		// Any path returns the same dispatcher, so only the verified getRequestDispatcher argument
		// tells which resource was chosen.
		when(request.getRequestDispatcher(anyString())).thenReturn(view);
		new ForwardServlet().doGet(request, response);
	}

	@Test
	void rssIsForwardedToTheFeed() throws Exception {
		get("http://localhost:8080/resilient/rss");
		verify(request).getRequestDispatcher("/update.rss");
		verify(view).forward(request, response);
	}

	@Test
	void contactIsForwardedToTheContactDetails() throws Exception {
		get("http://localhost:8080/resilient/contact");
		verify(request).getRequestDispatcher("/service.contact");
		verify(view).forward(request, response);
	}

	@Test
	void unknownChoiceIsAnsweredEmpty() throws Exception {
		get("http://localhost:8080/resilient/rss/news");
		// Both the lookup and the forward must be absent for an unknown path.
		verify(request, never()).getRequestDispatcher(anyString());
		verify(view, never()).forward(request, response);
	}
}
