/*
 * Keeps the user's avatar as a local file whose name is stored in the default shared preferences,
 * and draws it into an ImageView. parceAvatar reads the avatar URL from JSON, gets a local name
 * for it from SBImageUtils and stores that name. setAvatarToImageView later reads the name back
 * and loads the file from the app's files directory. The two methods share state only through the
 * preference key.
 */
package com.evrenor.evrenor.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.evrenor.evrenor.utils.SBImageUtils;

import java.io.File;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class SBAvatar {
    /**
     * Preference key for the avatar file name, which is resolved relative to getFilesDir.
     */
    private final static String SB_AVATAR_FILE_PATH = "SB_AVATAR_FILE_PATH";

    public String       avatarURL;
    public String       avatarLocal;


    /**
     * Set key - value in preference storage
     * @param context - context
     * @param key - key
     * @param value - value
     */
    private static void setPreferenceValue(Context context, String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        // commit writes synchronously, so the name is stored before parceAvatar returns.
        ed.commit();
    }

    /**
     * Get value from preference storage for certain key
     * @param context - context
     * @param key - key
     * @return - value
     */
    private static String getPreferenceValue(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives an empty string, which setAvatarToImageView treats as no avatar.
        return pref.getString(key, "");
    }


    public static SBAvatar parceAvatar(Context context, String response) {
        SBAvatar result = new SBAvatar();

        // If reading the avatar key throws a JSONException, the preference is not written and both
        // fields stay null.
        try {
            JSONObject js = new JSONObject(response);
            result.avatarURL = js.getString("avatar");

            result.avatarLocal = SBImageUtils.getLocalImage(context, result.avatarURL);

            setPreferenceValue(context, SBAvatar.SB_AVATAR_FILE_PATH, result.avatarLocal);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean setAvatarToImageView(Context context, ImageView imageView) {
        return setAvatarToImageView(context, imageView, null);
    }

    /**
     * Returns true when a file name is stored and loading has started, not when the image has
     * finished loading. Picasso loads the file later, crops it to a circle and then calls
     * callback, which may be null. With no stored name, the image is cleared and false is
     * returned.
     */
    public static boolean setAvatarToImageView(Context context, ImageView imageView, Callback callback) {
        String fileName = getPreferenceValue(context, SBAvatar.SB_AVATAR_FILE_PATH);
        File file = fileName.isEmpty() ? null : new File(context.getFilesDir().getAbsolutePath(), fileName);

        if (file != null) {
            Picasso.with(context).load(file).transform(new CropCircleTransformation()).into(imageView, callback);
        } else {
            imageView.setImageDrawable(null);
        }

        return (file != null);
    }

}
