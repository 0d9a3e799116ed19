package com.bridatro.goalus.webClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Class used to wrap all data that is sended as part of invitation.
 * 
 */
public class InvitationData {

	/**
	 * String data that is used to invite other users. Transformed to a JSON
	 * array by getJSONString().
	 */
	private ArrayList<String> data;

	public InvitationData(){
		data = new ArrayList<String>();
	}
	
	/**
	 * Returns the live list, so changes made through it show up in getJSONString().
	 */
	public ArrayList<String> getData() {
		return data;
	}

	/**
	 * Adds one more data item for invitation.
	 * 
	 * @param item
	 *            data item to add
	 */
	public void addItem(String item) {
		data.add(item);

	}

	/**
	 * Removes data item from invitation by its index.
	 * 
	 * @param index
	 *            index of the item to remove
	 */
	public void removeItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside the list.
		data.remove(index);
	}

	/**
	 * Creates JSON string that contains data from invitation.
	 * @return JSON array with all data items
	 * 
	 * @throws JSONException
	 */
	String getJSONString() throws JSONException {
		// Items keep their order. "a" and "b" give ["a","b"], and an empty list gives [].
		JSONStringer jsonStringer = new JSONStringer();
		jsonStringer.array();
		for(String invitationItem : data) {
			jsonStringer.value(invitationItem);
		}
		jsonStringer.endArray();
		return jsonStringer.toString();
	}
	

}
