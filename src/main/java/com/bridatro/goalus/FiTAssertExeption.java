package com.bridatro.goalus;

public class FiTAssertExeption extends RuntimeException {

	private static final long serialVersionUID = 6908122005906549624L;

	/**
	 * The constructor is private, so no instances are created outside this class.
	 */
	private FiTAssertExeption(String message) {
		super(message);
	}

	/**
	 * Assertion hook; does nothing in this build.
	 */
	public static void _assert(boolean assertion, String optional_message) {
	}
}
