/*
 * Holds the app-specific push permission name as a single string constant.
 */
package io.vov.vitamio;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "ru.elrivo.tv.five.online.permission.C2D_MESSAGE";
	}
}
