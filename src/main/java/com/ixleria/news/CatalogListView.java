/*
 * Shows a grid of RSS items, each row with a title, a trimmed description followed by a fixed
 * suffix string, and a thumbnail. resetList stores the item list and refreshes the inner adapter,
 * so init must run first to create that adapter. For each row the adapter fills in the text and
 * any thumbnail already stored on disk. It then asks AsyncImageLoader to fetch the first media
 * thumbnail into the temp image directory. The callback repaints the row only if its holder still
 * points at the same item, and the thumbnail URL and local path are derived together so the loader
 * and the row lookup agree.
 */
package com.ixleria.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.ui.AsyncImageLoader;

import java.util.List;

import org.mcsoxford.rss.MediaThumbnail;
import org.mcsoxford.rss.RSSItem;

public class CatalogListView extends GridView {
    @SuppressWarnings("unused")
    private static final String TAG = "CatalogListView";

    private static final boolean mDebug = false;

    private MyAdapter mAdapter = null;
    private String[] mSections = null;
    private Context mContext = null;
    private List<RSSItem> mData = null;
    /**
     * Chooses how each description's accessibility text is set; it is changed through setReadDesc
     * and applied the next time a row is bound.
     */
    private boolean mReadDesc = true;

    public CatalogListView(Context context, AttributeSet attrs ) {
        super(context, attrs );
        mContext = context;
    }
    
    public void init(boolean showSection) {
        mAdapter = new MyAdapter(mContext);
        setAdapter(mAdapter);
    }
    
    /**
     * Keeps the list reference itself, then restores a selection. With 10 items, position 4 and no
     * search, it selects 4; position -1 or 12, or any search result, selects 0. An empty list
     * leaves the selection unchanged. mAdapter is dereferenced, so init must have run.
     */
    public void resetList(List<RSSItem> data, boolean bSearchResult, int nCurrentPostion) {
        mData = data;
        mAdapter.notifyDataSetChanged();
        if(mData.size() >0){
            if((nCurrentPostion!=-1) && (bSearchResult==false) && (nCurrentPostion<mData.size())){
                setSelection(nCurrentPostion);
            }else{
                setSelection(0);
            }
        }
    }

    /**
     * Joins the temp image directory with the file name AsyncImageLoader derives from the URL, and
     * gives null when the item or its URL is missing. Both the download target and resetView's
     * lookup use this path.
     */
    public String getThumbImgPath(RSSItem data) {
        String filePath = null;
        if(data!=null){
            String strUrl = getThumbImgUrl(data);
            if(strUrl!=null){
                filePath = NewsTools.getTmpImageDir() + AsyncImageLoader.getFileName(strUrl);
            }
        }
        return filePath;
    }
    
    public String getThumbImgUrl(RSSItem data) {
        String strUrl = null;
        if(data==null){
            return strUrl;
        }
        // Only the first thumbnail is used; an item with none yields null, and its row hides the
        // icon.
        if(data.getThumbnails().size()>0){
            MediaThumbnail thumb = data.getThumbnails().get(0);
            Uri iconUri = thumb.getUrl();
            if(iconUri!=null){
                strUrl = iconUri.toString();
            }
        }
        return strUrl;
        
    }
    
    public class MyAdapter extends BaseAdapter implements SectionIndexer {
        private LayoutInflater mInflater;

        private AsyncImageLoader mImageLoader = null;
        /**
         * Runs when a download finishes, with the holder and item that were passed to
         * loadDrawable.
         */
        private AsyncImageLoader.ImageCallback mLoadCallback = new AsyncImageLoader.ImageCallback(){
            public void imageLoaded(Object holder, Object data) {
                // a recycled row now shows another item and is left alone
                if (((ViewHolder)holder).data == data) {
                    resetView((ViewHolder)holder, (RSSItem)data);
                }
            }
        };
        
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            FileTools.checkDir(NewsTools.getTmpImageDir());
            mImageLoader = new AsyncImageLoader(NewsTools.getTmpImageDir());
        }

        public int getCount() {
            return mData==null? 0 : mData.size();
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
                convertView = mInflater.inflate(R.layout.lnews_item_catalog, null);   
                holder.name = (TextView)convertView.findViewById(R.id.txt_name);
                holder.desc = (TextView)convertView.findViewById(R.id.txt_from);
                holder.icon = (ImageView)convertView.findViewById(R.id.img_icon);
                holder.layout = (LinearLayout)convertView.findViewById(R.id.layout_item);
                // The holder travels with the recycled view, so later binds skip the findViewById
                // lookups.
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }  
            RSSItem data = mData.get(position);
            // resetView runs before the load request, so holder.data already names this item when
            // the callback compares it.
            resetView(holder, data);
            // 设置图像
            String strUri = getThumbImgUrl(data);
            if(strUri!=null){
                // The same holder and item are handed to the loader so mLoadCallback can tell
                // whether the row was rebound in the meantime.
                mImageLoader.loadDrawable(holder, data, strUri, getThumbImgPath(data), mLoadCallback);
            }else{
                holder.icon.setVisibility(View.GONE);
            }
            
            return convertView;
        }

        private void resetView(ViewHolder holder, RSSItem data) {
            holder.data = data;
            // 设置标题
            String strTitle = data.getTitle();
            holder.name.setText(strTitle);
            
            // 设置描述
            String desc = data.getDescription();
            if(desc!=null && desc.length()>0){
                desc = desc.trim() + CatalogListView.this.getContext().getString(R.string.lnews_and_so_on);
                holder.desc.setText(desc);
                holder.desc.setVisibility(View.VISIBLE);
                // A null content description lets accessibility services fall back to the visible
                // text; an empty one is set when mReadDesc is false.
                if(mReadDesc){
                    holder.desc.setContentDescription(null);
                }else{
                    holder.desc.setContentDescription("");
                }
            }else{
                holder.desc.setVisibility(View.GONE);
            }
            
            // 设置图像
            Drawable drawThumb = AsyncImageLoader.getDrawable(getThumbImgPath(data));
            if(drawThumb!=null){
                holder.icon.setImageDrawable(drawThumb);
                holder.icon.setVisibility(View.VISIBLE);
            }else{
                holder.icon.setVisibility(View.GONE);
            }
        }
        
        /**
         * Subtracts 2 only for sections above 2: section 5 gives 3, while 0, 1 and 2 are returned
         * unchanged.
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
        public TextView desc = null;  
        public ImageView icon = null;   
        public LinearLayout layout = null;   
        public RSSItem data = null;
    }

    public void setReadDesc(boolean readDesc) {
        mReadDesc = readDesc;
    }
    
}
