/*
 * Serializable corporate account: a numeric id and the account number kept as text.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class CorporateAccount implements Serializable {

	private static final long serialVersionUID = 7719209440358301146L;

	public long id;
	public String number;
}
