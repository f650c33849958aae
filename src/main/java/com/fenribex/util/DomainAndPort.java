/*
 * Holds a host and a port, parsed from a "host:port" string and written back out by stringify; a
 * port of -1 marks port text that failed to parse.
 */
package com.fenribex.util;

public class DomainAndPort {

	private String domain;
	private int port;

	public static DomainAndPort parse(String domainAndPort) {
		int port = -1;
		String domain;
		if (domainAndPort.contains(":")) {
			// The last colon splits, so "example.com:8080" gives example.com and 8080; an empty or
			// non-numeric tail such as "host:" leaves port at -1.
			int portIndex = domainAndPort.lastIndexOf(":");
			domain = domainAndPort.substring(0, portIndex);
			String portStr = domainAndPort.substring(portIndex + 1);
			try {
				port = Integer.valueOf(portStr);
			} catch (NumberFormatException x) {
				Logger.e("mg", "Invalid port number", x);
			}
		} else {
			port = 80;
			domain = domainAndPort;
		}
		return new DomainAndPort(domain, port);
	}

	public DomainAndPort() {
	}

	public DomainAndPort(String domain, int port) {
		this.domain = domain;
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String stringify() {
		StringBuilder sb = new StringBuilder();
		// Any negative port prints as :80, so a string whose port failed to parse comes back out
		// as "host:80".
		sb.append(domain).append(port < 0 ? ":80" : ":" + port);
		return sb.toString();
	}

	@Override
	public String toString() {
		return "DomainAndPort [domain=" + domain + ", port=" + port + "]";
	}

}
