/*
 * Holds a site record that links a name, Address and PostalCode to a user profile and company,
 * with a validation flag and per-purpose default flags.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class VcsSite implements Serializable {

	private static final long serialVersionUID = 6229950213258445316L;

	public long id;

	public boolean validated;

	public String name;

	public Address address;

	public long user_profile_id;

	public long vcs_company_id;

	public boolean default_delivery;

	public boolean default_billing;

	public boolean default_waiterpoints;

	public String time_zone;

	public PostalCode postal_code;
}
