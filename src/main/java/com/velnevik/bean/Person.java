/*
 * Holds a display name and an email address. toString returns only the address, so joined or
 * listed Persons show their emails.
 */
package com.velnevik.bean;

import java.io.Serializable;

/**
 * A mail recipient: display name and address.
 */
public class Person implements Serializable {
	private String name;
	private String email;

	public Person(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return email;
	}
}
