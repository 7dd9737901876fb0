/*
 * Parses a JSON array file from the app's assets with Gson and returns its elements as a list.
 */
package com.pelvedor.swiftryde.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetsReader {

    /** Reads a JSON array asset (e.g. country_codes.json) into a mutable list. */
    public static <T> List<T> read(Context context, String assetName, Class<T[]> type) {
        // Created first, so an asset that cannot be opened yields an empty list instead of null.
        List<T> list = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            T[] items = new Gson().fromJson(reader, type);
            reader.close();
            // Gson returns null for an empty file, which leaves the list empty.
            if (items != null) {
                // Copied into the ArrayList because Arrays.asList alone is fixed-size.
                list.addAll(Arrays.asList(items));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
