/*
 * Shows one level of a category tree read through the shared ClassifyData. The extras pick the
 * level with the "data" key, set the "title", and may carry a "data_dir" that resets NewsTools'
 * data path. reloadList points ClassifyData at that level and hands it to the grid. Tapping an
 * entry with a link opens CatalogActivity, while an entry with a sub key starts another
 * ClassifyActivity for a result. Because every level shares one ClassifyData instance, the parent
 * reloads its own key when a child returns.
 */
package com.ixleria.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixleria.tools.sys.FileTools;
import com.ixleria.voice.ui.AidActivity;
import com.umeng.analytics.MobclickAgent;

public class ClassifyActivity extends AidActivity {
	private static final String TAG = "ClassifyActivity";

	private static boolean mDebug = false;

	protected static final int REQUEST_CLASSIFY = 0;
    private static final int REQUEST_INSTALL = 1;

	private ClassifyListView mList = null;
    private ClassifyData mData = null;
    private String mCurrentData = null;
    private String mCurrentTitle = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lnews_activity_classify);
        
        setSupportEnter(false);
        
        Intent intent = this.getIntent();
        Bundle bl = intent.getExtras();
          
        if(bl!=null){
            mCurrentData = bl.getString("data");
            mCurrentTitle = bl.getString("title");
            String path = bl.getString("data_dir");
            if(path!=null){
                NewsTools.setDataPath(path);
            }
        }
        // Runs after any passed data_dir has been applied, so the directory checked is the one
        // later forwarded to children.
        FileTools.checkDir(NewsTools.getDataPath());
        
        mData = ClassifyData.getInstance(this);
        
        mList = (ClassifyListView)this.findViewById(R.id.list_classify);
        // init creates the adapter that resetList in reloadList needs, so it must come before
        // reloadList.
        mList.init(false);
        mList.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        if(mData==null)
                            return;
                        // A link takes precedence: an entry with both a url and a sub key opens
                        // the catalog and returns before the sub branch.
                        String url = mData.getLink(position);
                        if(url!=null){
                            Intent intent = new Intent();
                            intent.putExtra("link", url);
                            if(mCurrentTitle!=null){
                                // Nested titles build up a path; for example, parent "Sport" and
                                // entry "Football" give "Sport-Football".
                                intent.putExtra("title", mCurrentTitle + "-" + mData.getTitle(position) );
                            }else{
                                intent.putExtra("title", mData.getTitle(position) );
                            }
                            String logo = mData.getLogo(position);
                            intent.putExtra("img", logo);
                            String path = NewsTools.getDataPath();
                            intent.putExtra("data_dir", path);
                            intent.setClass(ClassifyActivity.this, CatalogActivity.class);
                            ClassifyActivity.this.startActivity(intent);                
                            return;
                        }
                        String subData = mData.getSub(position);
                        if(subData!=null){
                            Intent intent = new Intent();
                            intent.putExtra("data", subData );
                            intent.putExtra("title", mData.getTitle(position) );
                            String path = NewsTools.getDataPath();
                            // The child ClassifyActivity applies this data_dir again in its
                            // onCreate, keeping it on the same directory.
                            intent.putExtra("data_dir", path);

                            intent.setClass(ClassifyActivity.this, ClassifyActivity.class);
                            // Started for a result so onActivityResult can restore this level
                            // after the child has switched the shared list.
                            ClassifyActivity.this.startActivityForResult(intent, REQUEST_CLASSIFY);
                        }
                    }
                });
        
        ImageButton btnReturn = (ImageButton)this.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnSetting = (ImageButton)this.findViewById(R.id.btn_right);
        btnSetting.setVisibility(View.GONE);
        
        TextView txtTitle = (TextView)this.findViewById(R.id.txt_title);
        if(mCurrentTitle!=null && mCurrentTitle.length()>0){
            txtTitle.setText(mCurrentTitle);
        }else{
            txtTitle.setText(this.getString(R.string.lnews_classify));
        }
        
        String path = NewsTools.getDataPath();
        NewsParams p = new NewsParams(this);
        initPlayer(path, p, "YOUR_APP_ID");
        
        reloadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is paired: it resumes after super.onResume and pauses before
        // super.onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void reloadList() {
        // Changes the current list inside the singleton, which every ClassifyActivity reads,
        // before the grid is refreshed from it.
        mData.reloadCurrentList(mCurrentData);
        mList.resetList(mData, false, -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The menu key is consumed and calls settingPlayer; every other key goes to AidActivity.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            settingPlayer();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CLASSIFY:
            // The child left the shared ClassifyData on its own key, so this level's key is
            // reloaded.
            reloadList();
            break;
        case REQUEST_INSTALL:
            resetPlayer();
        default:
        }
    }
    
}
