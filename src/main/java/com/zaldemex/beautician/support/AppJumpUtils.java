/*
 * Turns a JSON jump descriptor into an activity launch: the text is unescaped, parsed, and its
 * "className" becomes the Intent target handed to Global.startNewActivity; bad JSON or a missing
 * key only prints a stack trace.
 */
package com.zaldemex.beautician.support;

import android.app.Activity;
import android.content.Intent;

import com.zaldemex.beautician.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJumpUtils {

	public static void parmsJumpLocation (Activity activity, String jumpLocation) {

		/****
		 * jumpLocation is a JSON object whose "className" names the activity to open
		 * */
		jumpLocation = jumpLocation.replace("&quot;", "\"");
		Intent intent;
		Logger.e("jumpLocation==>" + jumpLocation);
		try {
			org.json.JSONObject mjJsonObject = new org.json.JSONObject(jumpLocation);
			String className = mjJsonObject.getString("className");
			intent = new Intent().setClassName(activity, className);

			Global.startNewActivity(activity, intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
