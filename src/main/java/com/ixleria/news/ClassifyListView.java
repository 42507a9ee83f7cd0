/*
 * Displays the current list of a ClassifyData as a grid of titled icons. resetList keeps the data
 * object and refreshes the adapter, which reads count, title and logo by position from whatever
 * list ClassifyData holds at the time. Logos are read from the app's assets under data/ and
 * decoded on the calling thread each time a row is bound, with a built-in drawable as fallback.
 * init must run before resetList, which uses the adapter.
 */
package com.ixleria.news;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.InputStream;

public class ClassifyListView extends GridView {
    @SuppressWarnings("unused")
    private static final String TAG = "ClassifyListView";

    private static final boolean mDebug = false;

    private MyAdapter mAdapter = null;
    private String[] mSections = null;
    private Context mContext = null;
    private ClassifyData mData = null;

    public ClassifyListView(Context context, AttributeSet attrs ) {
        super(context, attrs );
        mContext = context;
    }
    
    public void init(boolean showSection) {
        mAdapter = new MyAdapter(mContext);
        setAdapter(mAdapter);
    }
    
    /**
     * Selection follows the same rule as CatalogListView: an in-range position outside search
     * results is kept, anything else selects 0, and an empty list changes nothing.
     */
    public void resetList(ClassifyData data, boolean bSearchResult, int nCurrentPostion) {
        mData = data;
        mAdapter.notifyDataSetChanged();
        if(mData.getCount() >0){
            if((nCurrentPostion!=-1) && (bSearchResult==false) && (nCurrentPostion<mData.getCount())){
                setSelection(nCurrentPostion);
            }else{
                setSelection(0);
            }
        }
    }

    public class MyAdapter extends BaseAdapter implements SectionIndexer {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Counts from ClassifyData, so a reloadCurrentList followed by notifyDataSetChanged
            // resizes the grid.
            return mData==null? 0 : mData.getCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if(mData == null )
                return convertView;
            
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.lnews_item_classify, null);   
                holder.name = (TextView)convertView.findViewById(R.id.txt_name);
                holder.icon = (ImageView)convertView.findViewById(R.id.img_icon);
                holder.layout = (LinearLayout)convertView.findViewById(R.id.layout_item);
                // Storing the holder lets recycled views skip the findViewById calls.
                convertView.setTag(holder);  
            }else {  
                holder = (ViewHolder)convertView.getTag();  
            }  
            
            // 设置标题
            holder.name.setText(mData.getTitle(position));
            // 设置图标
            String logo = mData.getLogo(position);
            // Every bind decodes the logo again, since nothing here caches bitmaps.
            setLogo(holder.icon, logo);
            
            return convertView;
        }

        private void setLogo(ImageView iv, String logo) {
            // A null or empty logo name shows lnews_logo, including the empty string ClassifyData
            // returns for a bad position.
            if(logo==null || logo.length()==0){
                iv.setImageResource(R.drawable.lnews_logo);
            }else{
                AssetManager am = ClassifyListView.this.getContext().getAssets();
                InputStream ins;
                try {
                    ins = am.open("data/"+logo);
                    Bitmap bmp=BitmapFactory.decodeStream(ins);
                    ins.close();
                    iv.setImageBitmap(bmp);
                } catch (Exception e) {
                    iv.setImageResource(R.drawable.lnews_logo);
                }
            }
        }
        
        /**
         * Subtracts 2 only for sections above 2: 4 gives 2, while 2 stays 2.
         */
        public int getPositionForSection(int section) {
            return section -2>0?(section-2):section;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        public Object[] getSections() {
            return mSections;
        }

    }  
    
    public final class ViewHolder{  
        public TextView name = null;  
        public ImageView icon = null;   
        public LinearLayout layout = null;   
    }  

}
