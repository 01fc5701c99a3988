/*
 * Holds a list of CorporateAccount objects directly in results, with no update holder; the list
 * starts empty and sits beside the inherited message, code and error.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.CorporateAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetCorporateAccountsResult extends ApiResponse implements Result, Serializable {
	private static final long serialVersionUID = 7862425591123630909L;
	public List<CorporateAccount> results = new ArrayList<CorporateAccount>();

}
