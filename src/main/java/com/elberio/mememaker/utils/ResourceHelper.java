/*
 * Indexes the bundled meme images and hands out their decoded drawables. On the first getInstance,
 * the constructor reads a JSON array of category names from an asset file and lists each
 * category's asset folder. For each image it records a path and a zero reference counter.
 * getResourceDrawable decodes an image on first use and returns the cached drawable while its
 * count is above zero. Each call should be paired with releaseDrawable, which recycles the bitmap
 * when the count returns to zero.
 */
package com.elberio.mememaker.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class ResourceHelper {
    private final static String DEFAULT_IMAGE_PATH = "RageCollections";
    private final static String DEFAULT_IMAGELIST_FILE = "rage-category.json";

    private static ResourceHelper instance = null;
    private AssetManager assetManager;
    private List<String> categories;
    private Map<String, List<String>> imagesInCategory;
    private Map<String, BitmapDrawable> bitmapDrawables;
    private Map<String, AtomicInteger> referenceCounts = new HashMap<String, AtomicInteger>();

    private ResourceHelper(Context context) {
        assetManager = context.getAssets();
        categories = new ArrayList<String>();
        imagesInCategory = new HashMap<String, List<String>>();
        bitmapDrawables = new HashMap<String, BitmapDrawable>();

        loadCategories();
    }

    /**
     * The context is used only on the first call, for its asset manager. The index is built once
     * and is not rebuilt later.
     */
    public static ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    private void loadCategories() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(DEFAULT_IMAGELIST_FILE)));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();

            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                String categoryName = jsonArray.getString(i);
                // The category list keeps each name once, in order of its first appearance in the
                // file.
                if (!categories.contains(categoryName)) {
                    categories.add(categoryName);
                }
                // Paths are built as the image folder, the category and the file name. For
                // example, category "happy" with file "a.png" gives "RageCollections/happy/a.png".
                // That prefix is how getResourceDrawable later tells asset images from files on
                // disk.
                String[] imageNames = assetManager.list(DEFAULT_IMAGE_PATH + File.separator + categoryName);
                for (int j = 0; j < imageNames.length; j++) {
                    String imagePath = DEFAULT_IMAGE_PATH + File.separator + categoryName + File.separator + imageNames[j];
                    List<String> imagePathList;
                    if (imagesInCategory.containsKey(categoryName))
                        imagePathList = imagesInCategory.get(categoryName);
                    else
                        imagePathList = new ArrayList<String>();

                    imagePathList.add(imagePath);
                    imagesInCategory.put(categoryName, imagePathList);

                    referenceCounts.put(imagePath, new AtomicInteger());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            Log.e("ResourceHelper", e.getMessage());
            e.printStackTrace();
        }
    }

    public List<String> getCategoryList() {
        return categories;
    }

    /**
     * Returns the live list held in the index, so changes to it alter the index. An unknown
     * category gives null.
     */
    public List<String> getImageList(String category) {
        if (imagesInCategory.containsKey(category))
            return imagesInCategory.get(category);
        else return null;
    }

    public Map<String, List<String>> getImagePathMap() {
        return imagesInCategory;
    }

    public BitmapDrawable getResourceDrawable(String imagePath) {
        BitmapDrawable drawable = null;

        AtomicInteger count = referenceCounts.get(imagePath);

        if (count == null) {
            count = new AtomicInteger(0);
        }

        try {
            // A positive count means the bitmap decoded earlier is still cached and not recycled,
            // so it is shared and its count is raised.
            if (count.get() > 0) {
                drawable = bitmapDrawables.get(imagePath);
                count.incrementAndGet();
            } else {
                // Bundled images live in the assets, anything else is a file on disk
                if (imagePath.startsWith(DEFAULT_IMAGE_PATH))
                    drawable = new BitmapDrawable(Utility.decodeFile(assetManager.open(imagePath), 150, 150));
                else
                    drawable = new BitmapDrawable(Utility.decodeFile(new File(imagePath), 150, 150));

                // This replaces any entry whose bitmap was recycled at count zero. On an
                // IOException nothing is cached, the count stays unchanged and null is returned.
                bitmapDrawables.put(imagePath, drawable);
                count.incrementAndGet();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public void releaseDrawable(String imagePath) {
        AtomicInteger count = referenceCounts.get(imagePath);

        if (count == null) {
            count = new AtomicInteger(0);
        }

        // Releasing a path whose count is already zero does nothing, so extra releases cannot push
        // the count below zero.
        if (count.get() > 0) {
            count.decrementAndGet();
            if (count.get() == 0) {
                // The recycled drawable stays in the map, but the next getResourceDrawable sees a
                // count of zero and decodes a new one.
                bitmapDrawables.get(imagePath).getBitmap().recycle();
            }
        }
    }
}
