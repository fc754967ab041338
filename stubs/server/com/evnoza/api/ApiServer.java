package com.evnoza.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's API server, which can't be had here: a JDK HttpServer on localhost
 * that keeps the notification registrations it is sent ("packageName regId") and answers 400 to
 * one without a regId. It runs beside the tests, outside the app.
 */
public class ApiServer implements HttpHandler
{
	public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	
	public ApiServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}
	
	public void stop()
	{
		server.stop(0);
	}
	
	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		for(String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] parts = pair.split("=", 2);
			if(parts.length == 2) form.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
		}
		
		String regId = form.get("regId");
		int status = 400;
		if("POST".equals(exchange.getRequestMethod()) && regId != null && !regId.isEmpty())
		{
			registrations.add(form.get("packageName") + " " + regId);
			status = 200;
		}
		
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
