/*
 * Turns a LinkedIn network-updates JSON object into a list of PeopleNetworkUpdateItem. The static
 * entry point creates an instance and walks the "values" array, converting each entry and putting
 * it at the front of the list. Each entry copies its key, timestamp, type, counts and the poster's
 * details. For CONN and PROF updates it replaces current_status with generated text.
 */
package com.evvilin.core.LinkedIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInStreamTransforms {

		@SuppressWarnings("unused")
		private static final String TAG = "Twitter-TwitterStreamTransforms";

		public static List<PeopleNetworkUpdateItem> transformPeopleNetworkUpdate(JSONObject networkUpdates) {
			LinkedInStreamTransforms renderer = new LinkedInStreamTransforms();
			return renderer.doTransformPeopleNetworkUpdateData(networkUpdates);
		}
		
		private List<PeopleNetworkUpdateItem> doTransformPeopleNetworkUpdateData(JSONObject networkUpdates) {
			List<PeopleNetworkUpdateItem> list = new ArrayList<PeopleNetworkUpdateItem>();

			/*
			 * transform each entry of "values" into a PeopleNetworkUpdateItem,
			 * inserted at the front of the list
			 */
			JSONArray data = networkUpdates.optJSONArray("values");
			// A missing or non-array "values" gives an empty list.
			if(data != null) {
				for (int i = 0; i < data.length(); ++i) {
					try {
						PeopleNetworkUpdateItem item = transformPeopleNetworkUpdateData(data.getJSONObject(i));
						// Prepending reverses the input order: entries a, b, c come out as c, b,
						// a.
						list.add(0, item);
					} catch (Exception ex) {
						// Only an entry that is not a JSON object gets here, and it is skipped.
						// Parsing errors inside an entry are caught in
						// transformPeopleNetworkUpdateData.
						ex.printStackTrace();
					}
				}
			}
			
			return list;
		}

		private PeopleNetworkUpdateItem transformPeopleNetworkUpdateData(JSONObject post) throws JSONException {
			PeopleNetworkUpdateItem item = new PeopleNetworkUpdateItem();
			
			try{
				// optString returns "" for a missing key, so update_key is never null here.
				item.update_key = post.optString("updateKey");
				// Removes '-' and '*', then keeps the first 10 characters: "UPDATE-123*456"
				// becomes "UPDATE123456", then "UPDATE1234". A shorter stripped key throws; the
				// catch below then returns the item with only update_key set.
				item.id = item.update_key.replace("-", "").replace("*", "").substring(0, 10);
				item.timestamp = post.optString("timestamp");
				item.update_type = post.optString("updateType");
				item.likes = post.optString("numLikes");
				if(post.has("updateComments")) {
					JSONObject updateComments = post.getJSONObject("updateComments");
					item.comments = updateComments.optString("_total");
				}

				JSONObject updateContent;
				JSONObject person;
				JSONArray values;
				
				if(post.has("updateContent")) {
					updateContent = post.getJSONObject("updateContent");
					
					if(updateContent.has("person")) {
						person = updateContent.getJSONObject("person");
						
						// With both names missing, this gives a single space.
						item.name = person.optString("firstName") + " " + person.optString("lastName");
						item.headline = person.optString("headline");
						item.current_status = person.optString("currentStatus");
						item.picture_url = person.optString("pictureUrl");
						
						// For a connection update, the person's status is replaced with the names
						// of the new connections.
						if(item.update_type.equals("CONN") && person.has("connections")) {
							JSONObject connections = person.getJSONObject("connections");
							
							if(connections.has("values")) {
								String connectionString = "";
								
								values = connections.getJSONArray("values");
								
								if(values != null) {
									for (int i = 0; i < values.length(); ++i) {
										// Puts a separator only before the second and later names.
										// Ann Lee and Bo Ng give "is now connected to Ann Lee, Bo
										// Ng".
										if(!connectionString.equals(""))
											connectionString += ", ";
										
										connectionString += values.getJSONObject(i).optString("firstName") + " " + values.getJSONObject(i).optString("lastName"); 
									}
								}
								
								item.current_status = "is now connected to " + connectionString;
							}
						}
					}
				}
				
				if(item.update_type.equals("PROF") && post.has("updatedFields")) {
					JSONObject updatedFields = post.getJSONObject("updatedFields");
					
					if(updatedFields.has("values")) {
						 values = updatedFields.getJSONArray("values");
						 String profileString = "";
						 
						 if(values != null) {
							 for (int i = 0; i < values.length(); ++i) {
									if(!profileString.equals(""))
										profileString += ", ";
									 
									 // Field names lose their "person/" prefix, so
									 // "person/headline" adds "headline".
									 profileString += values.getJSONObject(i).optString("name").replace("person/", "");
							 }
						 }
							 
						 item.current_status = "has an updated profile " + profileString;
					}
				}
			} catch (Exception e){
			}
			
			return item;
		}
		
		/**
		 * Clear new lines in the body<br>
		 * and escape apostrophes
		 */
		@SuppressWarnings("unused")
		private String clearNewLine(String src) {
			// Apostrophes are doubled, so "it's" becomes "it''s". trim also removes surrounding
			// whitespace.
			String tmp = src.replace("'", "''").trim();
			
			//Make sure that a new line is not in the begining or at the end
			while(tmp.endsWith("\n"))
				tmp = tmp.substring(0, tmp.length()-2);
			
			while(tmp.startsWith("\n"))
				tmp = tmp.substring(2, tmp.length()-2);
			
			//remove all new lines while consecutive new lines remain
			while(tmp.indexOf("\n\n") != -1)
				tmp = tmp.replace("\n", "");
			
			return tmp;
		}
	}
