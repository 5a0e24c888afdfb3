/*
 * Stores strings and a favourites list as files in the app's private files directory and reads
 * them back. Every file operation goes through BelviNorApplication.getAppContext(); the context
 * saved by the constructors into a static field is not read by any method here. Text is written
 * and decoded with the platform default charset. Every I/O error is caught and becomes null, false
 * or an empty list, with nothing printed while DEBUG is false. Favourites are a Java-serialized
 * ArrayList in one file, and adding one reads and rewrites the whole file.
 */
package com.belvinor.cache;

import android.content.Context;

import com.belvinor.BelviNorApplication;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FileLoader {

    private static Context mContext;
    private static final String LOGID = "FileLoader";
    private static final boolean DEBUG = false;


    public FileLoader() {
        mContext = BelviNorApplication.getAppContext();
    }

    public FileLoader(Context context) {
        mContext = context;
    }

    /**
     * Failures to open or write are swallowed, so the caller gets no sign that the cache was not
     * updated. The finally block still closes the stream when write throws.
     */
    public static void cacheJSONResponseAsFile(String response, String fileName) {

        try {

            FileOutputStream fos = getFileOutputStream(fileName);

            try {
                fos.write(response.getBytes());
            } finally {
                fos.close();
            }


        } catch (FileNotFoundException fnfe) {

            if (DEBUG)
                fnfe.printStackTrace();

        } catch (IOException ioe) {

            if (DEBUG)
                ioe.printStackTrace();
        }

    }

    private static FileOutputStream getFileOutputStream(String fileName)
            throws FileNotFoundException, IOException {

        FileOutputStream fos;

        // Redeemed promotions are appended to, everything else is overwritten
        if (fileName.equalsIgnoreCase(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "redeemed_promotions")))) {

            fos = BelviNorApplication.getAppContext().openFileOutput(fileName, Context.MODE_APPEND);
        }
        else {

            // MODE_PRIVATE truncates an existing file, so each call replaces its previous
            // contents.
            fos = BelviNorApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);

        }

        return fos;

    }

    /**
     * Returns the file's bytes decoded with the default charset: an empty string for an empty
     * file, and null if the file is missing or reading fails.
     */
    public static String getCacheJSONResponseFileAsString(String fileName) {

        FileInputStream fis;
        String fileContent = null;

        try {

            fis = BelviNorApplication.getAppContext()
                    .openFileInput(fileName);

            ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bufStream);
            int ch;

            while (true) {
                if ((ch = fis.read()) == -1)
                    break;

                dos.write(ch);

            }

            dos.close();

            byte[] buf = bufStream.toByteArray();
            bufStream.close();
            fis.close();

            fileContent = new String(buf, 0, buf.length);

        } catch (FileNotFoundException e) {

            if (DEBUG)
                e.printStackTrace();

        } catch (IOException e) {

            if (DEBUG)
                e.printStackTrace();
        }

        return fileContent;
    }

    public static String getFilePath(String fileName) {

        return "file://" + BelviNorApplication.getAppContext().getFileStreamPath(fileName).getAbsolutePath();
    }

    /**
     * Existence is tested by opening and then closing the file, so any exception, including one
     * from close, reports false.
     */
    public static boolean isFileAvailable(String fileName) {

        boolean isAvailable = false;
        FileInputStream fis;

        try {

            fis = BelviNorApplication.getAppContext()
                    .openFileInput(fileName);
            fis.close();

            isAvailable = true;

        } catch (FileNotFoundException e) {


            if (DEBUG)
                e.printStackTrace();

        } catch (IOException e) {

            if (DEBUG)
                e.printStackTrace();
        }

        return isAvailable;
    }

    /**
     * Reads the stream to its end and closes it on success, so the caller cannot reuse it
     * afterwards. Returns null if reading fails.
     */
    public static String convertInputStreamToString(InputStream is) {

        String fileContent = null;
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bufStream);

        try {

            int ch;

            while (true) {
                if ((ch = is.read()) == -1)
                    break;

                dos.write(ch);

            }

            dos.close();

            byte[] buf = bufStream.toByteArray();
            bufStream.close();
            is.close();

            fileContent = new String(buf, 0, buf.length);

        } catch (IOException e) {

            if (DEBUG)
                e.printStackTrace();
        }

        return fileContent;

    }

    public static boolean deleteCacheJSONFile(String fileName) {

        return BelviNorApplication.getAppContext().deleteFile(fileName);

    }

    /**
     * Deletes each private file whose name starts with the prefix; for example, "menucat" removes
     * "menucat3.json". An empty prefix matches every file.
     */
    public static void deleteCacheJSONHasFileNameStr(String fileNameStr) {

        String[] files = BelviNorApplication.getAppContext()
                .fileList();

        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {

                if (files[i].startsWith(fileNameStr))
                    deleteCacheJSONFile(files[i]);
            }

        }

    }

    /**
     * Removes every file in the private files directory, including favorites.json and the appended
     * redeemed-promotions file, not only cached responses.
     */
    public static void clearJSONFileCache() {

        String[] files = BelviNorApplication.getAppContext()
                .fileList();

        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {

                deleteCacheJSONFile(files[i]);

            }

        }
    }

    /**
     * Reads the stored list, appends without checking for duplicates, and rewrites the whole file.
     * The returned count is the in-memory size even when the save fails.
     */
    public int addToFavorites(SubMenu mSubMenu)  {
        ArrayList<MultiTierMenu> subMenuList = getFavorites();
        subMenuList.add(mSubMenu);
        saveToFavorites(subMenuList);
        return subMenuList.size();
    }



    /**
     * Returns true only when the list was written and the stream closed without error.
     */
    public static boolean saveToFavorites(ArrayList<MultiTierMenu> mSubMenuList) {

        boolean saved = false;
        try {
            // Despite its name, the file holds Java serialization output rather than JSON, and
            // each save replaces it entirely.
            FileOutputStream fos = BelviNorApplication.getAppContext().openFileOutput("favorites.json", Context.MODE_PRIVATE);
            ObjectOutput objectOut = new ObjectOutputStream(fos);
            objectOut.writeObject(mSubMenuList);
            objectOut.close();
            saved = true;
        } catch (FileNotFoundException fnfe) {

            if (DEBUG)
            fnfe.printStackTrace();

        } catch (IOException ioe) {

            if (DEBUG)
            ioe.printStackTrace();

        }

        return saved;
    }


    /**
     * A missing or unreadable file yields an empty list, so it looks the same as having no
     * favourites.
     */
    public static ArrayList<MultiTierMenu> getFavorites() {

        ArrayList<MultiTierMenu> mSubMenuList = new ArrayList<>();

        try {
            FileInputStream fis = BelviNorApplication.getAppContext().openFileInput("favorites.json");
            ObjectInputStream objectIn = new ObjectInputStream(fis);
            // The cast is unchecked; element types are only checked when items are used, as in
            // isMenuInFavorites.
            mSubMenuList = ( ArrayList<MultiTierMenu> ) objectIn.readObject();
            objectIn.close();

        } catch (FileNotFoundException fnfe) {

            if (DEBUG)
            fnfe.printStackTrace();

        } catch (IOException ioe) {

            if (DEBUG)
            ioe.printStackTrace();

        } catch (ClassNotFoundException cnfe) {

            if (DEBUG)
            cnfe.printStackTrace();
        }

        return mSubMenuList;
    }


    /**
     * Each call deserializes the whole file, as do isMenuInFavorites and addToFavorites.
     */
    public static int getFavoritesCount() {
        return getFavorites().size();
    }


    public static boolean isMenuInFavorites(String menuID) {
        boolean found = false;
        ArrayList<MultiTierMenu> mSubMenuList = getFavorites();


        for(int i=0;i<mSubMenuList.size();i++) {

            // Every stored item must be a SubMenu, or this cast throws ClassCastException. IDs
            // compare case-insensitively, so "A1" matches "a1".
            SubMenu sub = (SubMenu)mSubMenuList.get(i);

            if (sub.getMenuID().equalsIgnoreCase(menuID)) {
                found=true;
                break;
            }
        }
        return found;

    }

    public static synchronized void deleteParseLegacyDiskObject(Context ctx, String filename) {
        // getDir creates the Parse directory if it is absent, so a call can leave an empty
        // directory behind. A missing file is simply not deleted.
        File file = new File(ctx.getDir("Parse", Context.MODE_PRIVATE), filename);
        if (file != null) {
            file.delete();
        }
    }


}
