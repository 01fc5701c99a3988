/*
 * Links a profile id and label to a user id and username, with a toString that prints all four
 * fields.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

	private static final long serialVersionUID = -8798687099622225413L;
	public long id;
	public String label;
	public long user_id;
	public String username;

	@Override
	public String toString() {
		return "UserProfile [id=" + id + ", label=" + label + ", user_id="
				+ user_id + ", username=" + username + "]";
	}


}
