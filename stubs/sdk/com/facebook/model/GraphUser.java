/*
 * Stand-in for the Facebook SDK's user record (a sign-in service is not rebuilt here): the id and
 * name that a try or a test gives through Session.signInAs.
 */
package com.facebook.model;

public class GraphUser {
	private final String id;
	private final String name;

	public GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + " (" + id + ")";
	}
}
