/*
 * Static helpers for org.json values: they turn lists and objects into JSON text with
 * JSONStringer, copy JSONArray and JSONObject contents into ArrayList and HashMap, read typed
 * fields with defaults, and parse strings into JSONArray or JSONObject. getObject walks a dotted
 * key path through nested containers by finding a get method through reflection. getObjectInArray
 * and getLenSize use the same reflective lookup for index and length. Most helpers swallow parse
 * or cast failures and return null, a default or zero, so callers must check return values.
 */
package com.jalriren.json;

import android.util.Log;

import com.jalriren.rules.RuleUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class JSONUtil {

	final static String TAG = JSONUtil.class.getName();
	/**
	 * A JSONException is swallowed, and toString is still called on whatever the stringer holds at
	 * that point.
	 */
	public static String convertListToJsonStr(List list){
		String json_str = null;
		JSONStringer js = new JSONStringer();
		try{
			js.array();
			// A null list throws a NullPointerException here, which is not caught.
			for (int i = 0; i < list.size(); i++){
				js.value(list.get(i));
			}
			js.endArray();
		}
		catch (JSONException ex){
			
		}
		
		json_str = js.toString();
		
		return json_str;
		
	}
	
	/**
	 * Writes a single value, for example a JSONObject or a String; a JSONException leaves the
	 * result null.
	 */
	public static String convertObjectToJsonStr(Object j_object){
		String result = null;
		
		JSONStringer js = new JSONStringer();
		try {
			js.value(j_object);
			result = js.toString();
			
		}catch (JSONException ex){
			
		}
		return result;
	}
	
	/**
	 * Each element must be a JSONObject. A non-object element throws a ClassCastException, which
	 * the outer handler catches, and a JSONException is caught by the inner one. Either way the
	 * whole result is null rather than partial.
	 */
	public static ArrayList<HashMap<String, Object>> convertJsonArrayToHashMapArray(JSONArray json_obj){
		try{
			ArrayList<HashMap<String, Object>> array_maps = new ArrayList<HashMap<String, Object>>();
			try{
				for (int i = 0; i < json_obj.length(); i++){
					JSONObject j_map = (JSONObject)json_obj.get(i);
					HashMap<String, Object> obj = castToHashMapFromJsonObj(j_map);
					array_maps.add(obj);
				}
				return array_maps;
			}
			catch (JSONException ex){}
			return null;
		}catch(Exception ex){ return null;}
		
	}


	/**
	 * Keeps the JSONObject elements themselves without copying them into maps; a non-object
	 * element makes getJSONObject throw a JSONException, and the result becomes null.
	 */
	public static ArrayList<JSONObject> convertJsonArrayToArrayList(JSONArray json_obj){
		ArrayList<JSONObject> array_maps = new ArrayList<JSONObject>();
		try{
			for (int i = 0; i < json_obj.length(); i++){
				array_maps.add(json_obj.getJSONObject(i));
			}
		}
		catch (JSONException ex){
			array_maps = null;
		}
		return array_maps;
	}
	
	/**
	 * Copies only the top level: both branches store the raw value, so nested JSONObject and
	 * JSONArray values stay as org.json objects. Returns null on failure.
	 */
	public  static Map<String, Object> castToMapFromJsonObj(JSONObject j_obj){
		Map<String, Object> j_map = null;
		try{
			j_map = new HashMap<String, Object>();
			Iterator<?> json_keys = j_obj.keys();
			while (json_keys.hasNext()){
				String key = (String)json_keys.next();
				if (j_obj.get(key) instanceof JSONObject){
					j_map.put(key, j_obj.get(key));
				}
				else{
					j_map.put(key, j_obj.get(key));
				}
			}
		}
		catch (JSONException ex){	
			j_map = null;
		}
		catch (ClassCastException ex){
			j_map = null;
		}
		return j_map;
	}
	
	/**
	 * Does the same one-level copy as castToMapFromJsonObj, but typed as HashMap.
	 */
	public static HashMap<String, Object> castToHashMapFromJsonObj(JSONObject j_obj){
		HashMap<String, Object> j_map = null;
		try{
			j_map = new HashMap<String, Object>();
			Iterator<?> json_keys = j_obj.keys();
			while (json_keys.hasNext()){
				String key = (String)json_keys.next();
				if (j_obj.get(key) instanceof JSONObject){
					j_map.put(key, j_obj.get(key));
				}
				else{
					j_map.put(key, j_obj.get(key));
				}
			}
		}
		catch (JSONException ex){	
			j_map = null;
		}
		catch (ClassCastException ex){
			j_map = null;
		}
		return j_map;
	}
	
	/**
	 * Returns default_val when jobj is null, the key is absent, or getString throws. getString
	 * coerces non-string values, so 3 becomes "3".
	 */
	public static String getString(JSONObject jobj, String key, String default_val){
		String result = default_val; 
		try{
			if (jobj != null && jobj.has(key)){
				result = jobj.getString(key);
			} 
		}catch(JSONException ex){
			
		}
		return result;
	}
	
	/**
	 * Returns default_val when jobj is null, the key is absent, or the value can't be read as a
	 * boolean.
	 */
	public static boolean getBoolean(JSONObject jobj, String key, boolean default_val){
		boolean result = default_val;
		try{
			if (jobj != null && jobj.has(key)){
				result = jobj.getBoolean(key);
			}
		}
		catch (JSONException ex){
			
		}
		return result;
	}
	
	public static String getJsonObjStr(JSONObject json_obj){
		String result = null;
		if (json_obj != null){
			result = json_obj.toString();
		}
		return result;
	}
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <T> Object getObjectInArray(T container, int ind, Class<T> clz){
		Object result = null;
		try{
			Method getInt = clz.getMethod("get", int.class);
			result = getInt.invoke(container, ind);
			
		}catch (Exception ex){
			Log.v(TAG, "Catch exception " + ex);
		}
		return result;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <T> int getLenSize(T container, Class<T> clz){
		int len_size = 0;
		Method get_len_size = null;
		try{
			get_len_size = clz.getMethod("length", (Class[])null);
			
		}catch (Exception ex){
			try{
				get_len_size = clz.getMethod("size", (Class[])null);
			}
			catch (Exception ex2){
				Log.v(TAG, "Could not find lengh() or size()");
			}
		}
		if (get_len_size != null){
			try{
				len_size = (Integer) get_len_size.invoke(container, (Object[])null);

			}catch (Exception ex){
				Log.v(TAG, "catch " + ex);
			}			
		}

		return len_size;
	}
	// Looks up firstKey, then each dot-separated key of sub_key_list, through nested containers.
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static <T> Object getObject(T container, String firstKey, String sub_key_list, Class<T> clz){
		Object result = null;
		Object get_val = null;
		if (container == null){
			return null; // guard case
		}
		Method getter = null;
		// get(String) covers JSONObject, and the fallback get(Object) covers Map implementations.
		try{
			getter = clz.getMethod("get", String.class);
		}catch (Exception ex){
			try{
				getter = clz.getMethod("get", Object.class);
			}catch (Exception ex2){
				Log.v(TAG, " catch " + ex);
			}
		}
		if (getter == null){
			Log.v(TAG, "Could not found get Method");
			return null;
		}
		
		// Base case: with no keys left, the value at firstKey is the result.
		if (sub_key_list == null || sub_key_list.isEmpty()){
			try {
				return getter.invoke(container, firstKey);
			}catch(Exception ex){
				Log.v(TAG, "catch " + ex);
			}
			return null;
		}

		try{
			// If this lookup fails, get_val stays null, and the recursive call below returns null
			// at the container guard.
			get_val = getter.invoke(container, firstKey);
			
		}catch (Exception ex){
			RuleUtil.exception(TAG, "getObject", ex);
		}
		String new_first_key, new_sub_key_list;
		// Splits off the next key. With "a" and "a2.a21": after getting "a", the next call uses
		// "a2" with "a21", and the last one uses "a21" with null. A leading dot (index 0) goes to
		// the else branch, and the whole string is used as one key.
		int firstDot_idx = sub_key_list.indexOf('.');
		if (firstDot_idx > 0){
			new_first_key = sub_key_list.substring(0, firstDot_idx);
			new_sub_key_list = sub_key_list.substring(firstDot_idx + 1);
		}
		else{
			new_first_key = sub_key_list;
			new_sub_key_list = null;
		}
		// Every level uses the getter found on clz, so each intermediate value must be a clz. A
		// JSONArray inside a JSONObject path makes invoke fail, and null is returned.
		result = getObject ((T) get_val, new_first_key , new_sub_key_list, clz);

		return result;
	}
	
	/**
	 * Returns null when the text is not a JSON object. For {} the names() call gives null, and the
	 * exception is caught after j_obj is set, so the empty object is still returned.
	 */
	private static JSONObject parseAsMap(String jsonString){
		JSONTokener tk = new JSONTokener(jsonString);
		JSONObject j_obj = null;
		try{
		 j_obj = new JSONObject(tk);
		Log.v(TAG, "Get j_map " + j_obj);

		JSONArray names = j_obj.names();
		for (int i = 0; i < names.length(); i++){
			String name = (String)names.get(i);
			Log.v(TAG, i + " is " + name + " with val: " + j_obj.get(name));
		}
		}
		catch( Exception ex){
			Log.v(TAG, "Not a map");
		}
		
		return j_obj;
	}
	
	/**
	 * Returns null when the text is not a JSON array, and the failure is reported through
	 * RuleUtil.exception.
	 */
	public static JSONArray getJSONArray(String jsonString){
		JSONArray j_arr = null;
		JSONTokener tk = new JSONTokener(jsonString);
		try{
			j_arr = new JSONArray(tk);
			
		}catch(Exception ex){
			RuleUtil.exception(TAG, "parseAsArray", ex);
		}
		return j_arr;
	}
	
	/**
	 * A null input uses the built-in sample, whose path a, a2, a21 yields [1, 444], logged one
	 * element per line. Text without that path gives a null val, so jja.length() throws; the
	 * exception is caught and reported.
	 */
	public static void JsonTest(String jsonString){
		if (jsonString == null){
			jsonString = "{ \"a\" : { \"a1\" : [1, 2, 3], \"a2\" :{ \"a21\": [1, 444] }}, \"b\": { \"b1\" : 3, \"b2\" : 4} }";
		}
		JSONObject j_obj = parseAsMap(jsonString);
		try{
			Object val = getObject(j_obj, "a", "a2.a21", JSONObject.class);
			JSONArray jja = (JSONArray)val;
			Log.v(TAG, "Get --- " + val);
			for (int i = 0; i < jja.length(); i++){
				Log.v(TAG, i + " --> " + jja.get(i));
			}
		}catch (Exception ex){
			RuleUtil.exception(TAG, "jsonTest", ex);
		}
		
	}
	
	/**
	 * Null values are skipped, so k stays absent or keeps its earlier value. Dates are stored as
	 * epoch milliseconds from getTime.
	 */
	public static void addObjectToHashMap(Map<String, Object> m, String k, Object v){
		if (v  == null){
			// drop on floor.
		}
		else if (v instanceof Date){
			m.put(k, ((Date) v).getTime());
		}
		else if (v instanceof ArrayList){
			// Scans every element, and a single String anywhere sets the flag.
			Boolean isArrayOfStrings = false;
			for (Object o : (ArrayList<Object>)v) {
				if (o instanceof String) {
					// if item in the array is a String, then set to true
					isArrayOfStrings = true;
				}
			}
			// Both branches store a new ArrayList with the same elements, so later changes to v
			// don't reach the map. The flag only changes the generic type, which is erased at
			// runtime.
			if (isArrayOfStrings) {
				// add array of Strings 
				m.put(k, new ArrayList<String>());
				((ArrayList<String>)m.get(k)).addAll((ArrayList<String>) v);
			}
			else {
				// add an array of objects
				m.put(k, new ArrayList<Object>());
				((ArrayList<Object>)m.get(k)).addAll((ArrayList<Object>) v);
			}
			
		}
		
		else if (v instanceof Integer){
			m.put(k, (Integer)v);
		}
		else{
			m.put(k, v);
		}
		
		return;
	}
	
	
	/**
	 * With fromJsonObj set, obj must be a JSONArray, which is converted element by element, and
	 * any other type gives null. Otherwise obj is returned through an unchecked cast that does not
	 * check element types.
	 */
	public static ArrayList<HashMap<String, Object>> castObjToHashMapArray(Object obj, boolean fromJsonObj){
		ArrayList<HashMap<String, Object>> result = null;
		try{
			if (fromJsonObj){
				JSONArray jobj = (JSONArray) obj;
				result = convertJsonArrayToHashMapArray(jobj);
				
			}
			else {
				ArrayList<HashMap<String, Object>> obj1 = (ArrayList<HashMap<String, Object>>)obj;
				return (ArrayList<HashMap<String, Object>>)obj1;
			}
		}
		catch (ClassCastException ex){
		}
		return result;
	}

	/**
	 * With fromJosn set, a JSONObject is copied one level into a new HashMap, and any other type
	 * gives null. Otherwise obj is cast to HashMap; a wrong type is caught, reported through
	 * RuleUtil.now, and gives null.
	 */
	public static HashMap<String, Object> castObjToHashMap(Object obj, boolean fromJosn){
		HashMap<String, Object> result = null;
		try{
			if (fromJosn){
				try{
					JSONObject obj1 = (JSONObject) obj;
					result = castToHashMapFromJsonObj(obj1);
				}catch (ClassCastException ex){
					
				}
			}
			else{
				result = (HashMap<String, Object>) obj;
			}
		}
		catch (Exception ex){
			RuleUtil.now("JSOOBJMapper catch ex:" + ex);
		}
		return result;
	}
	
	
	
}
