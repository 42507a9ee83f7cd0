/*
 * Loads a category tree from the bundled asset data/lnews.json and serves one named list of it at
 * a time. The JSON's "all" array holds blocks, each a name plus a list of items with title, url,
 * sub and logo, and load fills mAllData with them. reloadCurrentList chooses which block's list
 * the position-based getters read, so it must be called before they return anything. getInstance
 * keeps one process-wide instance, so every caller shares the current list.
 */
package com.ixleria.news;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyData {

    private Context mContext = null;
    private ArrayList<ClassifyBlock> mAllData = null;
    private ArrayList<ClassifyItem> mCurrentList = null;

    /**
     * Created on the first getInstance call and kept afterwards, holding the Context passed that
     * first time.
     */
    private static ClassifyData mInstance = null;

    public ClassifyData(Context context) {
        mAllData = new ArrayList<ClassifyBlock>();
        mContext = context;
        load();
    }

    // 单例模式
    public static ClassifyData getInstance(Context cxt) {
        if (mInstance == null) {
            mInstance = new ClassifyData(cxt);
        }
        return mInstance;
    }
    
    public void load() {
        // Clearing first means a reload replaces the data rather than appending to it; any parse
        // error is only printed and keeps the blocks read before it.
        mCurrentList = null;
        mAllData.clear();
        InputStream is;
        try {
            is = mContext.getAssets().open("data/lnews.json");
            String strJ = readTextFile(is);
            JSONObject json = new JSONObject(strJ);
            JSONArray blockList = json.getJSONArray("all");
            if(blockList!=null){
                for(int i=0;i<blockList.length();i++){
                    JSONObject block = blockList.getJSONObject(i);
                    ClassifyBlock cb = new ClassifyBlock();
                    cb.fromJSON(block);
                    mAllData.add(cb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    public void reloadCurrentList(String strKey) {
        if(strKey==null||strKey.length()==0){
            // A null or empty key falls back to the block named main.
            mCurrentList = getList(ClassifyBlock.KEY_MAIN);
        }else{
            mCurrentList = getList(strKey);
        }
    }

    /**
     * Returns the block's own list, not a copy, or null when no block has that name; when names
     * repeat, the first block wins.
     */
    private ArrayList<ClassifyItem> getList(String key) {
        ArrayList<ClassifyItem> list = null;
        for(int i=0; i< mAllData.size(); i++){
            ClassifyBlock cb = mAllData.get(i);
            if(key.equals(cb.mName)){
                list = cb.mList;
                break;
            }
        }
        return list;
    }

    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            // Copies the stream in 1 KB chunks until it ends; on an IOException, whatever was
            // already read is returned.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are decoded with the platform default charset.
        return outputStream.toString();
    }


    public class ClassifyItem{
        public ClassifyItem() {
        }
        /**
         * The only place mRes is set; fromJSON never fills it.
         */
        public ClassifyItem(String title, String link, String res, String logo) {
            mTitle = title;
            mLink = link;
            mRes = res;
            mLogo = logo;
        }
        /**
         * A key absent from the object leaves the matching field unchanged, so it stays null by
         * default.
         */
        public void fromJSON(JSONObject item) {
            if(item==null)
                return;
            try {
                if(item.has("title")){
                    mTitle = item.getString("title");
                }
                if(item.has("url")){
                    mLink = item.getString("url");
                }
                if(item.has("sub")){
                    mSub = item.getString("sub");
                }
                if(item.has("logo")){
                    mLogo = item.getString("logo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        String mTitle = null;
        String mLink = null;
        String mRes = null;
        String mSub = null;
        String mLogo = null;
    }
    
    public class ClassifyBlock{
        public ClassifyBlock() {
            mList = new ArrayList<ClassifyItem>();
        }
        public void fromJSON(JSONObject block) {
            if(block==null)
                return;
            try {
                if(block.has("name")){
                    mName = block.getString("name");
                }
                if(block.has("list")){
                    JSONArray itemList = block.getJSONArray("list");
                    // A malformed entry ends the loop through the catch below, keeping the items
                    // added before it.
                    for(int i=0;i<itemList.length();i++){
                        JSONObject item = itemList.getJSONObject(i);
                        ClassifyItem ci = new ClassifyItem();
                        ci.fromJSON(item);
                        mList.add(ci);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        static final String KEY_MAIN = "main";
        String mName = null;
        ArrayList<ClassifyItem> mList = null;
    }

    public String getLink(int position) {
        if(mCurrentList!=null&& position>=0 && position<mCurrentList.size()){
            return mCurrentList.get(position).mLink;
        }
        return null;
    }

    public int getCount() {
        return mCurrentList==null? 0 : mCurrentList.size();
    }
    
    public CharSequence getTitle(int position) {
        String result = "";
        if(mCurrentList!=null&& position>=0 && position<mCurrentList.size()){
            result = mCurrentList.get(position).mTitle;
            if(result!=null){
                // Titles are trimmed; a missing title or a bad position gives an empty string
                // rather than null.
                result = result.trim();
            }else{
                result = "";
            }
        }
        return result;
    }

    public String getLogo(int position) {
        // An out-of-range position yields the empty string, but an item without a logo yields
        // null; ClassifyListView treats both as no logo.
        String logo = "";
        if(mCurrentList!=null&& position>=0 && position<mCurrentList.size()){
            logo = mCurrentList.get(position).mLogo;
        }
        return logo;
    }

    public String getSub(int position) {
        String subData = null;
        // Null when the position is out of range or the item has no sub key; if getLink is also
        // null, ClassifyActivity ignores the tap.
        if(mCurrentList!=null&& position>=0 && position<mCurrentList.size()){
            subData = mCurrentList.get(position).mSub;
        }
        return subData;
    }
	
}
