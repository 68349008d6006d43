/*
 * Holds integer resource identifiers that ErrorMessages hands to the application's getString to
 * fetch message format strings.
 */
package com.jaltelio.QDReader.framework.network;

public final class ErrorResources {

	public ErrorResources() {

	}

	/**
	 * ErrorMessages formats the strings behind these ids with one integer error code, so a
	 * placeholder such as %d in them receives that code.
	 */
	public static final class Ids {

		public static final int ERROR_NOT_FOUND = 2131299328;

		public static final int ERROR_SOCKET_TIMEOUT = 2131296358;
		public static final int ERROR_POST_DATA_NULL = 2131296357;
		public static final int ERROR_UNSUPPORT_ENCODING = 2131296359;
		public static final int ERROR_JSON = 2131296352;
		public static final int ERROR_EMPTY_URL = 2131296350;
		public static final int ERROR_NO_CONNECTION = 2131296354;


		public static final int app_name = 2131296428;

		public static final int ERROR_AUTHORIZATION = 2131299326;
		public static final int ERROR_FORBIDDEN = 2131299327;

	}

}
