/*
 * Holds one interest's id, name, type and source as strings, with a log form and a JSON form keyed
 * by the public constants. It implements Serializable with a fixed serialVersionUID so serialized
 * copies stay compatible.
 */
package me.tangle.models.facebook;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterestModel implements Serializable {
	
	private static final long 		serialVersionUID 		= -1390886310869380767L;

	private final static String				TAG					= FacebookInterestModel.class.getSimpleName();

	public static final String 				INTEREST_ID 		= "id";	
	public static final String 				SOURCE 				= "source";	
	public static final String 				NAME 				= "name";
	public static final String 				TYPE 				= "type";
	
	/**
	 * All four fields start null; setters store values unchanged.
	 */
	private String interestId = null, interestSource = null, 
			interestName = null, interestType = null;
	
	public String getInterestId() {
		return interestId;
	}
	
	public void setInterestId(String interestId) {
		this.interestId = interestId;
	}
	
	public String getInterestName() {
		return interestName;
	}
	
	public void setInterestName(String interestName) {
		this.interestName = interestName;
	}
	
	public String getInterestType() {
		return interestType;
	}
	
	public void setInterestType(String interestType) {
		this.interestType = interestType;
	}

	
	public String getInterestSource() {
		return interestSource;
	}

	
	public void setInterestSource(String interestSource) {
		this.interestSource = interestSource;
	}
	
	@Override
	public String toString() 
	{
		// Prints id, name, type, then source; a null field shows as "null".
		String out = "";
		
		out += "[ ";
		
		out += "id: " + interestId + ", ";
		out += "name: " + interestName + ", ";
		out += "type: " + interestType + ", ";
		out += "source: " + interestSource;
		
		out += " ]";
		
		return out;
	}
	
	
	public JSONObject toJSONObject()
	{
		// Writes id, name, type and source; org.json's put drops keys whose value is null, so an
		// interest with only a name set yields an object holding just "name".
		JSONObject data = new JSONObject();
		
		try 
		{
			data.put(FacebookInterestModel.INTEREST_ID, 		this.getInterestId());
			data.put(FacebookInterestModel.NAME, 				this.getInterestName());
			data.put(FacebookInterestModel.TYPE, 				this.getInterestType());
			data.put(FacebookInterestModel.SOURCE, 				this.getInterestSource());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return data;
	}

}
