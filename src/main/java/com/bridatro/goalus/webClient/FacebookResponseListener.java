/*
 * Callback receiving the friend UIDs once a parsed list is ready.
 */
package com.bridatro.goalus.webClient;

import java.util.ArrayList;

// --------------------------------------------------------
public interface FacebookResponseListener {
	public void onFriendsUIDsParsed(ArrayList<String> uids);

}
