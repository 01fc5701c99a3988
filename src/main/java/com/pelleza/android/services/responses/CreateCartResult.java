/*
 * Holds the reply to creating a cart: a nullable Integer results value and an update holder whose
 * Cart list starts empty, plus the inherited message, code and error.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.Cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateCartResult extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = -6987420163472406770L;
	public Integer results;
	public CartUpdate updated;
	
	public class CartUpdate implements Serializable{
		private static final long serialVersionUID = 3304158875843056421L;
		public List<Cart> carts = new ArrayList<Cart>();
	}
}
