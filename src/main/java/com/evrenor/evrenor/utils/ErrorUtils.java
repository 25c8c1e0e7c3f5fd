/*
 * Turns an error response into a map of error messages and, from that map, into an alert listing
 * each message. alertDialogForHttpResult depends on httpResultErrors and returns no dialog
 * whenever that map is null.
 */
package com.evrenor.evrenor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.models.THTTPResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtils {
	
	/**
	 * Parses result.description as a JSON object and copies each key of its "errors" object with
	 * the value as a string. It returns null when the text is not a JSON object or has no "errors"
	 * object, and an empty map when "errors" is {}.
	 */
	public static Map<String, String> httpResultErrors(THTTPResult result) {
		JSONObject errorsObject;
		try {
			JSONObject json = new JSONObject(result.description);
			errorsObject = json.optJSONObject("errors");
		} catch (JSONException e) {
			e.printStackTrace();
			errorsObject = null;
		}
		
		Map<String, String> errors = null;
		
		if (errorsObject != null) {
			errors = new HashMap<String, String>();
			Iterator<String> errorKeysIterator = errorsObject.keys();
			while (errorKeysIterator.hasNext()) {
				String errorKey = errorKeysIterator.next();
				errors.put(errorKey, errorsObject.optString(errorKey));
			}
		}
		return errors;
	}
	
	public static AlertDialog alertDialogForHttpResult(Context context, THTTPResult result) {
		Map<String, String> errors = httpResultErrors(result);
		
		AlertDialog resultAlertDialog = null;
		// An empty map still passes this check and yields a dialog with an empty message; callers
		// must check for null before showing.
		if (errors != null) {			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle(R.string.activity_common_errors);
			
			StringBuilder sb = new StringBuilder();			
			Collection<String> errorsCollection = errors.values();
			// Messages are joined one per line in HashMap order, which need not follow the order
			// in the JSON.
			for (String error : errorsCollection) {
				sb.append(String.format("%s\n", error));
			}
			
			dialogBuilder.setMessage(sb.toString());
			
			// The empty listener only adds the OK button; AlertDialog dismisses itself on click.
			dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			resultAlertDialog = dialogBuilder.create();
		}
		return resultAlertDialog;
	}

}
