/*
 * Keeps a list of favorites (title, link, image) in memory and mirrors it into a JSON array file
 * named favorate under the given data directory. The constructor loads the file, and every add,
 * remove and clearAll rewrites the whole file through save. Titles act as the key: matching
 * ignores case, add refuses a duplicate and remove drops the first match, and each one tells the
 * user with a Toast.
 */
package com.ixleria.news;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixleria.tools.sys.FileTools;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorate {

    final private static String TAG = "Favorate";
    private static final String FAVORATE_FILE = "favorate";
    private String mDataDir = null;
    private ArrayList<FItem> mList = null;

    private boolean mDebug = false;
    
    public Favorate(String path) {
        mList = new ArrayList<FItem>();
        mDataDir = path;
        load();
    }
    
    /**
     * A null context, title or url returns silently without a toast; img may be null.
     */
    public void add(Context context, String title, String url, String img) {
        if(context==null||title==null||url==null)
            return;
        for(int i=0;i<mList.size(); i++){
            FItem fi = mList.get(i);
            if(title.equalsIgnoreCase(fi.mTitle)){
                Toast.makeText(context, context.getString(R.string.lnews_already_exists), Toast.LENGTH_LONG).show(); 
                return;
            }
        }

        // The new item goes to the end of the list, and the file is rewritten at once.
        mList.add(new FItem(title, url, img));
        save();
        Toast.makeText(context, context.getString(R.string.lnews_already_add), Toast.LENGTH_LONG).show(); 
    }

    public void remove(Context context, String title) {
        if(context==null||title==null)
            return;
        for(int i=0;i<mList.size(); i++){
            FItem fi = mList.get(i);
            if(title.equalsIgnoreCase(fi.mTitle)){
                mList.remove(i);
                Toast.makeText(context, context.getString(R.string.lnews_already_remove), Toast.LENGTH_LONG).show(); 
                break;
            }
        }
        // The file is rewritten even when no title matched.
        save();
    }

    public void load() {
        mList.clear();
        // When no content is read, the list stays empty; a JSON error partway through keeps the
        // items parsed before it.
        String strContent = FileTools.readFileContent(getPath());
        if(strContent!=null){
            JSONArray list;
            try {
                list = new JSONArray(strContent);
                for(int i=0;i<list.length();i++){
                    FItem item = new FItem();
                    item.fromJson(list.getJSONObject(i));
                    mList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for(int i=0; i<mList.size(); i++){
            try {
                // Writing each item at its own index keeps the file order equal to the list order.
                array.put(i, mList.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if( mDebug )Log.i(TAG, "save array " + array.toString());
        FileTools.writeFileContent(getPath(), array.toString(), "UTF-8");
    }

    private String getPath() {
        // Null when no directory was given; otherwise, for example, directory /data gives
        // /data/favorate where File.separator is /.
        return mDataDir==null? null : mDataDir + File.separator + FAVORATE_FILE;
    }

    public static class FItem{
        String mTitle = null;
        String mLink = null;
        String mImgFile = null;
        
        public FItem(){
        }
        public FItem(String title, String url, String img){
            mTitle = title;
            mLink = url;
            mImgFile = img;
        }

        public void clear(){
            mTitle = null;
            mLink = null;
            mImgFile = null;
        }
        public void fromJson(JSONObject obj) {
            // Cleared first so a reused item never keeps fields that the new object lacks.
            clear();
            if(obj==null)
                return;
            try {
                if(obj.has("title")){
                    mTitle = obj.getString("title");
                }
                if(obj.has("link")){
                    mLink = obj.getString("link");
                }
                if(obj.has("img")){
                    mImgFile = obj.getString("img");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            // An item without a title becomes an empty object, which load later reads back as an
            // item with all fields null.
            if(mTitle==null||mTitle.length()==0){
                return obj;
            }
            try {
                obj.put("title", mTitle);
                obj.put("link", mLink);
                obj.put("img", mImgFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }

    public int getCount() {
        return mList.size();
    }

    public String getTitle(int position) {
        // Each getter returns null for an out-of-range position.
        if(position>=0&&position<mList.size()){
            return mList.get(position).mTitle;
        }
        return null;
    }
    public String getLink(int position) {
        if(position>=0&&position<mList.size()){
            return mList.get(position).mLink;
        }
        return null;
    }
    public String getLogo(int position) {
        if(position>=0&&position<mList.size()){
            return mList.get(position).mImgFile;
        }
        return null;
    }

    public void clearAll() {
        mList.clear();
        save();
    }
    
}
