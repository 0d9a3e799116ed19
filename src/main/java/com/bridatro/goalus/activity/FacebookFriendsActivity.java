/*
 * Declares an empty class named as an activity, with no members.
 */
package com.bridatro.goalus.activity;

public class FacebookFriendsActivity
{
}
