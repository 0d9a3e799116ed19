/*
 * Declares an empty class with no fields or methods.
 */
package com.bridatro.goalus.model;

public class MessagesRead {
}
