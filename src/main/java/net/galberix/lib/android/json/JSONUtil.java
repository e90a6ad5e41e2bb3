/*
 * Converts org.json arrays into Java lists of objects or strings, keeping array order.
 */
package net.galberix.lib.android.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {

    private JSONUtil() {}

    public static List<JSONObject> toList(JSONArray array) {
        try {
            // A null array throws here, and the catch below turns that into an empty list.
            int size = array.length();
            List<JSONObject> jsonObjects = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    jsonObjects.add(jsonObject);
                } catch (JSONException e) {
                    // An entry that isn't a JSON object aborts the whole conversion with an
                    // unchecked exception.
                    throw new RuntimeException(e);
                }
            }
            return jsonObjects;
        } catch (NullPointerException e) {
            return new ArrayList<>(0);
        }
    }

    public static List<String> toStringList(JSONArray jsonArray) {
        int size = jsonArray.length();
        List<String> stringObjects = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            try {
                // Failures from getString are rethrown unchecked, so the caller never receives a
                // partial list.
                String stringObject = jsonArray.getString(i);
                stringObjects.add(stringObject);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return stringObjects;
    }

}
