package com.dorrerex.prayer.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JSONUtils {

    /**
     * This method assumes the JSON is a plain array of values, not a key/value pair (e.g. [1000, 255])
     * It will convert this JSON data to an ArrayList of Strings
     *
     * @param json the JSON [1000, 255]
     * @return An ArrayList of Strings, empty if the JSON could not be parsed
     */
    public static ArrayList<String> arrayFromJSON (String json) {

        ArrayList<String> strings = null;

        try {
            JSONArray ja = new JSONArray(json);

            if (ja == null) {
                strings = new ArrayList<String>();
            }
            else {

                strings = new ArrayList<String>();

                for (int i=0, count= ja.length(); i<count; i++) {
                    // Every element goes through toString, so numbers and nested values become
                    // text, e.g. [1000, 255] gives "1000" and "255".
                    strings.add(ja.get(i).toString());
                }
            }

        } catch (Exception ex) {
            // Any exception, such as malformed text, yields an empty list, so this method never
            // returns null.
            strings = new ArrayList<String>();

        }

        return  strings;
    }

    /**
     * Returns an empty string rather than "[]" when the list is null.
     */
    public static String stringArrayToJSON(List<String> stringValues) {
        String result = new String();

        try {

            if (stringValues != null) {
                JSONArray ja = new JSONArray();

                for(String value : stringValues) {
                    ja.put(value);
                }

                result = ja.toString();
            }
        } catch (Exception e) {

        }

        return result;
    }


}
