package com.fenlemex.funmoney;

/**
 * The permission name is the application id followed by ".permission.C2D_MESSAGE".
 */
public final class Permissions {
	/** Permissions to receive C2D messages */
	public static final class MessagePermission {
		/** Permission to receive C2D messages */
		public static final String permission = "com.fenlemex.funmoney.permission.C2D_MESSAGE";
	}
}
