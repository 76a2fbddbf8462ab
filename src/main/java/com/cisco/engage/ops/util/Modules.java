package com.cisco.engage.ops.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one module's JSON. Setters write into the same JSONObject the constructor received.
 */
public class Modules {

	private String moduleName;
	private boolean isLocked = false;
	private boolean isVisible;
	private JSONObject moduleJSON;
	private String moduleType;
	private String key;

	/**
	 * Constructor to create the module object
	 * 
	 * @param moduleType
	 * @param key
	 * @param moduleJSON
	 */
	public Modules(String moduleType, String key, JSONObject moduleJSON) {

		this.moduleType = moduleType;
		this.moduleJSON = moduleJSON;
		this.key = key;
		// If "name" is missing, getString throws before visible and locked are read. All three
		// then keep their defaults: null, false and false.
		try {
			this.moduleName = moduleJSON.getString("name");
			this.isVisible = moduleJSON.optBoolean("visible");
			this.isLocked = moduleJSON.optBoolean("locked");
		} catch (JSONException e) {
			Log.e("Modules ", Log.getStackTraceString(e));
		}

	}

	/**
	 * Method to return the module name
	 * 
	 * @return
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Method to return if the module is visible / hidden
	 * 
	 * @return
	 */
	public boolean getModuleVisible() {
		return isVisible;
	}

	/**
	 * Method to update the module visibility
	 * 
	 * @param isVisible
	 * @throws JSONException
	 */
	public void setModuleVisible(boolean isVisible) throws JSONException {
		this.isVisible = isVisible;
		moduleJSON.put("visible", isVisible);
	}

	/**
	 * Method to update other configurable information
	 * 
	 * @param key
	 * @param value
	 * @throws JSONException
	 */
	public void updateConfig(String key, Object value) throws JSONException {
		// Writing "visible" or "locked" here changes only the JSON, not the cached fields returned
		// by the getters.
		moduleJSON.put(key, value);
	}

	/**
	 * Method to return the new Object
	 * 
	 * @return
	 */
	public JSONObject getModifiedObject() {
		// This is the same instance passed to the constructor, carrying every update made so far.
		return moduleJSON;

	}

	public String getModuleType() {
		return moduleType;
	}

	/**
	 * Method to check if the module is locked
	 * 
	 * @return
	 */
	public boolean isLocked() {

		return isLocked;
	}

	public String getKey() {
		return key;
	}

}
