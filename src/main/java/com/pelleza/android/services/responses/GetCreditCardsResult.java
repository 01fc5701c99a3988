/*
 * Holds the reply to fetching credit cards: a list of Integer results and a holder of CreditCard
 * objects.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetCreditCardsResult extends ApiResponse implements Result, Serializable {
	private static final long serialVersionUID = 5204088724134634806L;
	public List<Integer> results = new ArrayList<Integer>();
	public CardsUpdated updated;
	
	public class CardsUpdated implements Serializable {
		/**
		 * Starts empty, while updated in the outer class stays null until assigned.
		 */
		public List<CreditCard> creditCards = new ArrayList<CreditCard>();
	}
}
