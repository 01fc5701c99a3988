/*
 * Collects the request parameter names used against the REST API as string constants in the nested
 * Key class, and wraps a key and a value into a ServiceParam. Callers take a name from Key and
 * pass it with a value to one of the makeParam overloads, while PostCommentAsyncTask hands Key
 * names straight to its image action. Every makeParam overload ends in the single public
 * constructor, so the overloads differ only in which value type the caller may pass.
 */
package com.pelleza.android.services;

import com.alteria.restapi.core.ServiceParam;

import java.io.OutputStream;

public class ApiParam extends ServiceParam {

	/**
	 * Each constant's Java name is for callers, and its string value is what goes on the wire.
	 * Most values are the snake_case form of the name, but a few differ, so check the value before
	 * relying on the name: comment_id sends menu_item_comment_id, photo_id sends
	 * menu_item_photo_id, waiterbucksAmount sends use_waiterbucks_amount and newRest sends new.
	 */
	public static final class Key {

		public static final String menuItemId = "menu_item_id";
		/**
		 * The access token is sent under the key oauth_token; PostCommentAsyncTask attaches it to
		 * each comment post from the stored session value.
		 */
		public static final String accessToken = "oauth_token";
		public static final String clientId = "client_id";
		public static final String clientSecret = "client_secret";
		public static final String redirectUri = "redirect_uri";
		public static final String responseType = "response_type";
		
		/**
		 * Search, paging and location keys; latitude and longitude are plain names here, and the
		 * value type is set by whichever makeParam overload a caller uses.
		 */
		public static final String query = "query";
		public static final String zipCode = "zip_code";
		public static final String address1 = "address1";
		public static final String address2 = "address2";
		public static final String city = "city";
		public static final String phone = "phone";
		public static final String include = "include";
		public static final String page = "page";
		public static final String cuisineType = "cuisine_type";
		public static final String type = "type";
		public static final String perPage = "per_page";
		public static final String latitude = "latitude";	
		public static final String longitude = "longitude";
		public static final String postalCode = "postal_code";
		public static String username = "username";
		public static String email = "email";
		public static String currentPassword = "current_password";
		public static String password = "password";
		public static String passwordConfirmation = "password_confirmation";
		public static String timeZone = "time_zone";
		public static String referred_by = "referred_by";
		public static String referralDetails = "referral_details";
		public static String marketingOptOut = "marketing_opt_out";
		public static String acceptTermsOfService = "accept_terms_of_service";
		public static String defaultDelivery = "default_delivery";
		public static String defaultWaiterpoints = "default_waiterpoints"; 
		public static String serviceId = "service_id";
		public static String fixedTip = "fixed_tip";
		public static String percentageTip = "percentage_tip";	
		public static String name = "name";
		public static String deliveryEmail = "delivery_email";
		public static String deliveryBackupPhone = "delivery_backup_phone";
		public static String gift = "gift";
		public static String foodComments = "food_comments";
		public static String useWaiterbucks = "use_waiterbucks";
		public static String waiterbucksAmount = "use_waiterbucks_amount";
		public static String billingComments = "billing_comments";
		public static String billingCode = "billing_code";
		public static String billingCodeNotes = "billing_code_notes";
		public static String billingCodeDescription = "billing_code_description";
		
		/**
		 * Checkout keys for the delivery contact, kept apart from firstName and lastName further
		 * down, which send first_name and last_name.
		 */
		public static String deliveryFirstName = "delivery_first_name";
		public static String deliveryLastName = "delivery_last_name";
		public static String deliveryPhone = "delivery_phone";
		public static String deliveryComments = "delivery_comments";		
		
		/**
		 * Payment keys sent at checkout; the card fields here carry a credit_card_ prefix, unlike
		 * the Account Credit Card keys below, which send bare names such as number or
		 * billing_address1.
		 */
		public static String paymentType = "payment_type";		
		public static String giftCertificateCode1 = "gift_certificate_code_1";
		public static String giftCertificateAmount_1 = "gift_certificate_amount_1";		
		public static String creditCardId = "credit_card_id";
		public static String creditCardNumber = "credit_card_number";
		public static String creditCardType = "credit_card_type";
		public static String creditCardExpirationYear = "credit_card_expiration_year";
		public static String creditCardExpirationMonth = "credit_card_expiration_month";
		public static String creditCardFirstName = "credit_card_first_name";
		public static String creditCardLastName = "credit_card_last_name";
		public static String creditCard_billingAddress1 = "credit_card_billing_address1";
		public static String creditCard_billingAddress2 = "credit_card_billing_address2";
		public static String creditCard_billingPostal_code = "credit_card_billing_postal_code";
		public static String creditCard_billingPhone = "credit_card_billing_phone";		
		public static String corporateAccountId = "corporate_account_id";
		
		//Account Credit Card
		public static final String number = "number";
		public static final String company = "company";
		public static final String expirationMonth = "expiration_month";
		public static final String expirationYear = "expiration_year";
		
		public static final String billingAddress1 = "billing_address1";
		public static final String billingAddress2 = "billing_address2";
		public static final String billingPostalCode = "billing_postal_code";
		public static final String billingPhone = "billing_phone";		
		public static final String firstName = "first_name";
		public static final String lastName = "last_name";
		public static final String defaultBilling = "default_billing";
		
		/**
		 * Social sign-in keys, one email, id and access token triple per provider.
		 */
		public final static String googleEmail = "google_email";
		public final static String googleId = "google_id";
		public final static String googleAccessToken = "google_access_token";
		public final static String facebookEmail = "facebook_email";
		public final static String facebookId = "facebook_id";
		public final static String facebookAccessToken = "facebook_access_token";
		
		public final static String cartId = "cart_id";
		public final static String orderedFor = "ordered_for";
		public final static String alias = "alias";
		public final static String time = "time";
		public final static String photo = "photo";
		
		public final static String menuItemOptionChoiceIds = "menu_item_option_choice_ids";
		public final static String quantity = "quantity";
		public final static String delivery_fee = "delivery_fee";
		public final static String newRest = "new";
		public final static String restaurantDelivery = "restaurant_delivery";
		public final static String promo_code = "promo_code";
		public final static String vcs = "vcs";
		
		public final static String sort = "sort";
		/**
		 * This string is also used as a parameter key: PostCommentAsyncTask sends a comment's
		 * rating under it.
		 */
		public final static String rating = "rating";
		public final static String popularity = "popularity";
		public final static String last_ordered_at = "last_ordered_at";
		
		public final static String recent_orders = "recent_orders";
		public final static String favorites = "favorites";
		
		/**
		 * PostCommentAsyncTask sends a note's text under this key.
		 */
		public final static String comments = "comments";
		public final static String comment_id = "menu_item_comment_id";
		public final static String photo_id = "menu_item_photo_id";
		
		public final static String radius = "radius";
		
		public static final String state = "state";
		public static final String country = "country";
		public static final String county = "county";
		
		public static final String include_items = "include_items";
		
	}
	
	/**
	 * Each makeParam overload only fixes the static type of the value and forwards it unchanged to
	 * the Object constructor; a null value of any boxed type is forwarded as well.
	 */
	public static ApiParam makeParam(final String key, final Double value) {
		return new ApiParam(key, value);
	}
	
	public static ApiParam makeParam(final String key, final Integer value) {
		return new ApiParam(key, value);
	}
	
	public static ApiParam makeParam(final String key, final Long value) {
		return new ApiParam(key, value);
	}
	
	public static ApiParam makeParam(final String key, final String value) {
		return new ApiParam(key, value);
	}
	
	public static ApiParam makeParam(final String key, final Float value) {
		return new ApiParam(key, value);
	}
	
	public static ApiParam makeParam(final String key, final Boolean value) {
		return new ApiParam(key, value);
	}
	
	/**
	 * Lets a stream be passed as a parameter value through the same constructor as the scalar
	 * types.
	 */
	public static ApiParam makeParam(final String key,
			final OutputStream value) {
		return new ApiParam(key, value);
	}	
	
	/**
	 * Public, so callers may also build a parameter with any Object value directly, bypassing the
	 * typed factories.
	 */
	public ApiParam(final String key, final Object value) {
		super(key, value);		
	}
}
