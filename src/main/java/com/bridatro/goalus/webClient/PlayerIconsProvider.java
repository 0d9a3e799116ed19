/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridatro.goalus.webClient;

public class PlayerIconsProvider
{
}
