/*
 * Keeps the signed-in user's id, name, email and auth key in the private "FantasyLOL"
 * shared-preferences file and reads them back for other screens. The getters return 0 or an empty
 * string when a key was never written, so a caller cannot tell a missing value from an empty one.
 * logout wipes the whole file at once. Each method opens the file by name from the context it is
 * given, so this class holds no state of its own.
 */
package com.jaltavik.andy.fantasylol;

import android.content.Context;
import android.content.SharedPreferences;

public class Authentication {

    static void storeUserCredentials(long userID, String username, String password,
                                     String email, String authKey, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(
                "FantasyLOL", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("userID", userID);
        editor.putString("username", username);
        // Only this overload touches "password", and it removes any saved entry rather than
        // writing one.
        editor.remove("password");
        editor.putString("email", email);
        editor.putString("authKey", authKey);

        // commit writes to disk synchronously on the calling thread, so a getter called right
        // after sees the new values.
        editor.commit();


    }

    /**
     * Writes the same keys as the overload above but leaves any existing "password" entry as it
     * is.
     */
    static void storeUserCredentials(long userID, String username,
                                     String email, String authKey, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(
                "FantasyLOL", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("userID", userID);
        editor.putString("username", username);
        editor.putString("email", email);
        editor.putString("authKey", authKey);

        editor.commit();
    }

    static long getUserID(Context context) {
        SharedPreferences pref = context.getSharedPreferences("FantasyLOL", Context.MODE_PRIVATE);
        // Yields 0 when no user is stored, for example after logout.
        return pref.getLong("userID", 0);

    }

    static String getUsername(Context context) {
        SharedPreferences pref =  context.getSharedPreferences("FantasyLOL", Context.MODE_PRIVATE);
        return pref.getString("username", "");

    }

    static String getPassword(Context context) {
        SharedPreferences pref =  context.getSharedPreferences("FantasyLOL", Context.MODE_PRIVATE);
        // Neither store method writes this key, so without some other writer this returns the
        // empty default.
        return pref.getString("password", "");

    }

    static String getEmail(Context context) {
        SharedPreferences pref =  context.getSharedPreferences("FantasyLOL", Context.MODE_PRIVATE);
        return pref.getString("email", "");

    }

    static String getAuthKey(Context context) {
        SharedPreferences pref =  context.getSharedPreferences("FantasyLOL", Context.MODE_PRIVATE);
        return pref.getString("authKey", "");

    }

    static void logout(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "FantasyLOL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // clear drops every key in the file, not only the credentials, and commit applies it
        // before returning.
        editor.clear();
        editor.commit();
    }
}
