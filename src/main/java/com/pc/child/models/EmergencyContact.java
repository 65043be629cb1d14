package com.pc.child.models;

import java.io.Serializable;

/**
 * An emergency (type 0) or friend (type 1) contact of the child. Serializable so it can travel
 * as the "data" extra.
 */
public class EmergencyContact implements Serializable {

	private int id;
	private String name;
	private String contact;
	private String relation;
	private String email;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getcontact() {
		return contact;
	}

	public void setcontact(String contact) {
		this.contact = contact;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
