/*
 * Holds a name and value pair that sorts and compares by both fields, so a list of parameters can
 * be sorted by name with the value breaking ties.
 */
package com.android.framework.tencent.model;

import java.io.Serializable;

public class Parameter implements Serializable, Comparable<Parameter> {

	private static final long serialVersionUID = 2721340807561333705L;
	private String name;
	private String value;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	@Override
	public int compareTo(Parameter parameter) {
		// Name decides the order, and value counts only when names are equal, e.g. ("a","2") sorts
		// after ("a","1") and before ("b","0"); a null name or value throws NullPointerException
		// here.
		int compareName = this.name.compareTo(parameter.getName());
		return (compareName == 0 ? this.value.compareTo(parameter.getValue()) : compareName);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (this == o) {
			return true;
		}

		if (o instanceof Parameter) {
			Parameter p = (Parameter) o;
			// Equal only when both name and value match; a null name or value on this object
			// throws NullPointerException.
			return (this.getName().equals(p.getName()) && this.getValue().equals(p.getValue()));
		}

		return false;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Parameter [name=" + name + ", value=" + value + "]";
	}

}
