/*
 * Routes GET requests by the last segment of the request URL, forwarding "rss" to one internal
 * path and "contact" to another and doing nothing for any other segment.
 */
package com.talsalio.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class ForwardServlet extends HttpServlet {

	/**
	 * These must stay final with literal values, since the switch below uses them as case labels.
	 */
	private final String RSS_CHOICE = "rss";
	private final String CONTACT_CHOICE = "contact";
	
	private final String RSS_LINK = "/update.rss";
	private final String CONTACT_LINK = "/service.contact";
	
	
	@Override
	public final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		// Desired Behaviour:
		// 
		// if(request ends in "/rss")
		// 		forward me to "/update.rss"
		//
		
		int pos = -1;
		
		try {
			pos = request.getRequestURL().lastIndexOf("/") + 1;
		} catch(IndexOutOfBoundsException IOOBE)
		{
			return;
		}
		
		
		// The request URL excludes the query string, so "rss?x=1" still matches.
		String choice = request.getRequestURL().substring(pos);
		
		RequestDispatcher view = null;
		
		switch(choice)
		{
			case RSS_CHOICE:
				view = request.getRequestDispatcher(RSS_LINK);
				break;
			
			case CONTACT_CHOICE:
				view = request.getRequestDispatcher(CONTACT_LINK);
				break;
		}
		
		// Unmatched segments return without forwarding or writing anything.
		if (view == null)
		{
			return;
		}

		view.forward(request, response);
	}
}
