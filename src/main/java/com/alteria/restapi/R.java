package com.alteria.restapi;

public final class R {

	public static final class string {
		public static final int app_name = 0x7f06003b;
	}

	public static final class drawable {
		public static final int ic_action_search = 0x7f0200b5;
		public static final int ic_launcher = 0x7f0200b7;
	}
}
