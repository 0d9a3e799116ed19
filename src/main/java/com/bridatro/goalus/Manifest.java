/*
 * Holds the package's messaging permission name as a string constant.
 */
package com.bridatro.goalus;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE="com.bridatro.goalus.permission.C2D_MESSAGE";
	}
}
