/*
 * Holds app-wide static state and helpers: relative endpoint paths, user-facing message strings,
 * and in-memory caches of modules and locations that are rebuilt from one private
 * SharedPreferences file. setModuleList and generateConfigJSON round-trip through the "moduleList"
 * preference. One parses the stored JSON into moduleLists keyed by module key, and the other
 * regroups those entries into "modules" and "menuModules" objects and writes them back.
 * setLocationList fills the parallel mList and modifiedOn lists from the "locationList"
 * preference. initApp stores a user-agent string in the same file.
 */
package com.cisco.engage.ops.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    public static final String BASE_URL = "https://portal.example/wifiengage";
	/**
	 * These paths are relative; getCorrectedUrl prefixes BASE_URL to them.
	 */
	public static final String LOGIN_URL = "/rest/api/expzonemangapp/1.1/auth/authenticateLogin";
	public static final String CUSTOMER_AUTHEN = "/rest/api/expzonemangapp/1.1/auth/authenticateService";
	public static final String GET_LOCATIONS_URL = "/rest/api/expzonemangapp/1.1/experiencezones/getList";
	public static final String GET_CONFIG_URL = "/rest/api/expzonemangapp/1.1/experiencezones/getConfig/";
	public static final String UPDATE_CONFIG_URL = "/rest/api/expzonemangapp/1.1/experiencezones/updateConfig/";
	public static final String GET_PORTAL_CONFIG = "/rest/api/expzonemangapp/1.1/experiencezones/getPortalConfig/";
	public static final String GRAPH_DATA = "/rest/api/expzonemangapp/1.1/report/getGraphDetails/";
	public static final String UPLOAD_IMAGE = "/rest/api/expzonemangapp/1.1/upload/uploadFile";
	
	public static final String NOT_IMPLEMENTED="Coming soon";
	public static final  String sessionExp = "Your session is expired, Please login again by relaunching the app";
	public static final  String networkerrmsg = "You appear to have lost your data connection. Please check and relaunch the application.";
	public static final String DRAFT_SPLASH_PAGE_URL = "http://preview.example/p/mpreview";
	public static String EDIT_LOCATION = "";
	/**
	 * Cache keyed by module key alone; it stays null until setModuleList runs, which
	 * generateConfigJSON triggers lazily.
	 */
	public static HashMap<String, Modules> moduleLists=null;
	/**
	 * mList and modifiedOn are parallel lists filled by setLocationList, so index i in both
	 * describes the same location; both stay null until that method first runs.
	 */
	public static List<String> mList = null;
	public static List<String> modifiedOn = null;
	public static JSONObject userLoginJson=null;
	public static int SPLASH_TIME_OUT = 1000;
	public static boolean DYNAMIC_CONTENT = true;
	public static List<String> locations = new ArrayList<String>();
	public static HashMap<String, String> locationsMap = new HashMap<String, String>();
	public static Map<String, String> headersMap = new HashMap<String, String>();
	public static List<String> customerList = new ArrayList<String>();
	/**
	 * Hashtable methods are synchronized, and it rejects null keys and values.
	 */
	public static final Hashtable<String, String> cookies = new Hashtable<String, String>();

	public static final String appVersion = "1.1";
	
	/**
	 * Puts each cached module under "menuModules" when its module type equals that name ignoring
	 * case, and under "modules" otherwise. It then stores the result and returns it; any exception
	 * is printed and null is returned.
	 */
	public static JSONObject generateConfigJSON(Context ctx) throws JSONException {
		try{
			JSONObject menuModuleArray = new JSONObject();
			JSONObject moduleArray = new JSONObject();
			// After a failed parse, setModuleList leaves an empty map, so the result then holds
			// two empty objects.
			if(moduleLists==null)
			    Utility.setModuleList(ctx);
			for (Modules value : moduleLists.values()) {
				JSONObject modifiedObject = value.getModifiedObject();
				if(value.getModuleType().equalsIgnoreCase("menuModules")){
					menuModuleArray.put(value.getKey(),modifiedObject);
				}else{
					moduleArray.put(value.getKey(),modifiedObject);
				}
			}
			JSONObject returnObj = new JSONObject();
			returnObj.put("modules",moduleArray);
			returnObj.put("menuModules",menuModuleArray);
			// Persisting the regrouped state means a later setModuleList rebuilds the same cache.
			setSharedPreferences(ctx, "moduleList", returnObj.toString());
			return returnObj;
		    
		}catch(Exception e){
			 e.printStackTrace();
		}
		return null;
	}
	
	public static void setSharedPreferences(Context ctx,String key,String value){
		// commit writes synchronously on the calling thread before returning.
		SharedPreferences mPrefs = ctx.getSharedPreferences("com.ralnodor.wifiengage", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}
	public static String getSharedPreference(Context ctx,String key){
		SharedPreferences mPrefs = ctx.getSharedPreferences("com.ralnodor.wifiengage", Context.MODE_PRIVATE);
		// A missing key yields an empty string, not null.
		return mPrefs.getString(key, "");
	}
	public static void clearSharedPreference(Context ctx){
		SharedPreferences mPrefs = ctx.getSharedPreferences("com.ralnodor.wifiengage", Context.MODE_PRIVATE);
		// Removes every key in the shared file, including the cached modules, the locations and
		// the user agent.
		mPrefs.edit().clear().commit();
	}
	/**
	 * Anything starting with "http", including https, passes unchanged; a path such as LOGIN_URL
	 * becomes BASE_URL followed by that path.
	 */
	public static String getCorrectedUrl(String url) {
		if (!url.startsWith("http"))
			url = BASE_URL + url;
		return url;
	}
	public static Activity currentActivity=null;
	
	/**
	 * Expects a JSON object whose names are module types, each mapping module keys to module
	 * objects. Each module is stored under its key alone, so a key repeated under two types keeps
	 * whichever is read last. The map is created before parsing, so if the constructor throws, the
	 * catch logs it and moduleLists stays empty.
	 */
	public static void setModuleList(Context ctx ){
		try {
			String moduleList = getSharedPreference(ctx, "moduleList");
			if(moduleList!=null){
				moduleLists = new HashMap<String,Modules>();
				JSONObject zoneJSONObj = new JSONObject(moduleList);
				JSONArray zoneKey = zoneJSONObj.names();
				for(int i=0;i<zoneKey.length();i++){
					String typeModule = (String) zoneKey.get(i);
					JSONObject type = (JSONObject) zoneJSONObj.get(typeModule);
					JSONArray typeKey = type.names();
					// names() returns null for an object with no entries, so empty types are
					// skipped.
					if(typeKey!=null){
						for(int j=0;j<typeKey.length();j++){
							String key = (String) typeKey.get(j);
							JSONObject module = (JSONObject) type.get(key);
							Modules mod = new Modules(typeModule,key,module);
							moduleLists.put(key,mod);
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e("Utility getmodule",Log.getStackTraceString(e));
		}
	}
	/**
	 * Each array element needs "name" and "modifedOn", spelled as here. Entries with an empty name
	 * are left out of both lists so their indexes stay aligned: names A, "" and B with times 1, 2
	 * and 3 give [A, B] and [1, 3]. If the array fails to parse, the previous lists remain. If a
	 * field is missing, the lists keep what was added so far.
	 */
	public static void setLocationList(Context ctx ){
		try {
			String locationList = getSharedPreference(ctx, "locationList");
			JSONArray locationJsons = new JSONArray(locationList);
			mList = new ArrayList<String>();
			modifiedOn = new ArrayList<String>();
			for(int i=0;i<locationJsons.length();i++){
				String locationName =locationJsons.getJSONObject(i).getString("name");
				String modifiedTime = locationJsons.getJSONObject(i).getString("modifedOn");
				if(locationName!=null&&!locationName.equalsIgnoreCase("")){
					mList.add(locationName);
					modifiedOn.add(modifiedTime);
				}
			}
		} catch (JSONException e) {
			Log.e("Utility setLocation",Log.getStackTraceString(e));
		}
	}
	/**
	 * Reads the default user agent from a new WebView and saves it under "userAgent". If that
	 * agent is null or empty, it builds one from the device's Android release, build ID, brand and
	 * model instead.
	 */
	public static void initApp(Context ctx){
		final WebView webView = new WebView(ctx);
		String userAgent = webView.getSettings().getUserAgentString();
		if (userAgent == null || userAgent.equals("")) {
	        userAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE
	                + "; "
	                + Build.ID
	                + "; "
	                + Build.BRAND
	                + "; "
	                + Build.MODEL
	                + "; "
	                + "en-us; dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
	    }
		
		setSharedPreferences(ctx, "userAgent", userAgent);
	
	}
}
