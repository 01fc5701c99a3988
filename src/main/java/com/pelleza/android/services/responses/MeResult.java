/*
 * Read-only user profile from the API: ids, username, email, names, phone, order count, two
 * balances, an access token and the activated flag.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MeResult extends ApiResponse implements Result, Serializable {

	private static final long serialVersionUID = -3027745531394016372L;

	/**
	 * id and user_id are distinct keys kept in separate fields.
	 */
	private long id;
	@JsonProperty("user_id")
	private long userId;
	private String username;
	private String email;
	@JsonProperty("first_name")
	private String firstName;
	@JsonProperty("last_name")
	private String lastName;
	private String phone;
	private int order_count;
	private double waiterbucks_balance;
	private double waiterpoints_balance;
	/**
	 * Separate from LoginResult's token field and read through getAccess_token.
	 */
	private String access_token;
	private boolean activated;

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhone() {
		return phone;
	}

	public int getOrder_count() {
		return order_count;
	}

	public double getWaiterbucks_balance() {
		return waiterbucks_balance;
	}

	public double getWaiterpoints_balance() {
		return waiterpoints_balance;
	}

	public String getAccess_token() {
		return access_token;
	}

	public boolean isActivated() {
		return activated;
	}
}
