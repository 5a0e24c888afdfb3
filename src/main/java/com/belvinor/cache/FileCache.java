/*
 * Picks a directory for cached files, creates it, and builds file names and paths inside it. The
 * directory is kept in a static field, so the static getFilePath uses whichever directory the most
 * recently constructed instance chose. The URL helpers turn a URL into a flat file name. The
 * remaining static methods return the names of individual cache files, most of them read from
 * string resources.
 */
package com.belvinor.cache;

import android.content.Context;
import android.os.Environment;

import com.belvinor.util.ALCUtils;

import java.io.File;

public class FileCache {

    /**
     * Shared by every instance and by the static methods. It is null until the first constructor
     * runs, and in that case getFilePath builds a path from fileName alone.
     */
    private static File     cacheDir;

    public FileCache(Context context){

        // External storage is used only in the MEDIA_MOUNTED (read/write) state; otherwise the
        // app's internal cache directory holds the same igallery folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/igallery");
        }
        else {
            cacheDir = new File(context.getCacheDir(), "/igallery");
        }


        // mkdirs also creates any missing parents, so callers can write files straight into
        // cacheDir.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String fileName) {

        return new File(cacheDir, fileName);

    }

    public static String getFilePath(String fileName) {
        return new File(cacheDir, fileName).getAbsolutePath();
    }

    public static String createFileName(String url){

        String fileName = "";

        if (url != null && url.length() > 0){

            int pos = url.lastIndexOf("/") + 1;

            if (pos > -1)
                fileName = url.substring(pos);
        }

        return fileName;

    }

    public static String createRssFileName(String url){

        String fileName = "";

        if (url != null && url.length() > 0){

            int pos = url.indexOf("/") + 1;

            // Everything after the first '/' becomes the file name, with each
            // further '/' replaced by '_', so a whole RSS request maps to one file.

            if (pos > -1){
                fileName = url.substring(pos);

                if (fileName.length() > 0)
                    fileName = fileName.replaceAll("/", "_");

            }
        }

        return fileName;

    }

    public void clear(){
        // Only entries directly inside the directory are deleted. listFiles returns null if the
        // directory is missing or unreadable, and the null check covers that case.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files)
                f.delete();
        }

    }

    public static String EVENT_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_event"));
    }

    public static String INSTALLATION_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_installation"));
    }

    public static String MENU_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_menu"));
    }

    public static String SUBMENU_JSON(Context context) {
        // Unlike its neighbours, this returns a fixed pattern containing %s for String.format to
        // fill, not a resource string.
        return "menucat%s.json";
    }

    public static String ABOUTUS_HTML() {
        return "aboutus.html";
    }

    public static String ABOUTUS_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_aboutus"));
    }

    public static String NOTIFICATION_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_notification"));
    }

    public static String RSS_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_rss"));
    }

    public static String LINKS_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_links"));
    }

    public static String PROMOTION_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_promotions"));
    }

    public static String BRANCHES_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_branches"));
    }

    public static String WPAPI_JSON(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "json_wpapis"));
    }

    public static String ARTICLE_XML(Context context) {
        return context.getString(ALCUtils.getResourceId("string", "xml_articles"));
    }

    public static String GALLERY_JSON() {
        return "igallery.json";
    }

    public static String BANNERS_JSON() {
        return "banners.json";
    }

    public static String CONTACTS_JSON(Context context) { return context.getString(ALCUtils.getResourceId("string", "json_contact")); }

    public static String RADIO_JSON(Context context) { return context.getString(ALCUtils.getResourceId("string", "json_radio")); }


}
