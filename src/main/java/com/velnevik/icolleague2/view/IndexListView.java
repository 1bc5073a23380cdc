/*
 * Shows a vertical index strip and scrolls a separate source list to the position stored in the
 * touched IndexItem. Touch down and drag turn the finger's y into a row by dividing the strip
 * height evenly among the adapter's items. They then select that item's position in the source
 * list and update the optional letter overlay. The overlay is shown on down and hidden on up.
 * setIndexItemList and setSourceListView must be called before the first touch or click.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.adapter.IndexAdaper;
import com.velnevik.icolleague2.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * Description: 字母索引View
 */
public class IndexListView extends RelativeLayout implements AdapterView.OnItemClickListener{

    private List<IndexItem> indexItemList;
    
    private ListView indexListView;
    
    private ListView sourceListView;
    
    private IndexAdaper indexAdaper;
    
    private TextView mTextDialog;
    
    public void setmTextDialog(TextView tv){
        mTextDialog = tv;
    }
    
    /**
     * Copies the items into this view's own list, which the touch handler reads, while the adapter
     * receives the caller's list. Setting the adapter again redraws the strip.
     */
    public void setIndexItemList(List<IndexItem> indexItemList) {
        if(this.indexItemList == null){
            this.indexItemList = new ArrayList<IndexItem>();
        }
        this.indexItemList.clear();
        this.indexItemList.addAll(indexItemList);
        indexAdaper.setIndexItemList(indexItemList);
        indexListView.setAdapter(indexAdaper);
    }
    
    public void setSourceListView(ListView listView){
        sourceListView = listView;
    }
    
    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialView(context);
    }
    
    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialView(context);
        
    }
    
    public IndexListView(Context context) {
        super(context);
        initialView(context);
    }
    
    private void initialView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        mInflater.inflate(R.layout.base_sort_index_view, this);
        indexListView = (ListView)findViewById(R.id.index_listView);
        indexAdaper = new IndexAdaper(context);
        indexListView.setOnItemClickListener(this);
        indexListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(mTextDialog != null){
                        int y = (int) event.getY();
                        int listHeight = indexListView.getHeight();

                        // A down outside the strip's height selects nothing, but the overlay is
                        // still made visible.
                        if(y>=0&&y<=listHeight){
                            // Integer division: for example, height 520 with 26 items gives 20 px
                            // rows, and y 45 gives row 2.
                            int eachItemHeight = listHeight / indexListView.getAdapter().getCount();
                            int row = y/eachItemHeight;
                            int remainder = y%eachItemHeight;
                            // A y exactly on a row boundary belongs to the row above. For example,
                            // y 40 gives row 2 with remainder 0, which becomes row 1.
                            if(row > 0 && remainder == 0){
                                row--;
                            }
                            if(row < 0)
                                row = 0;
                            // Pixels left over by the division sit at the bottom. For example,
                            // height 530 with 26 items gives 20 px rows; y 530 gives row 26, which
                            // is pulled back to 25.
                            if(row >= indexListView.getAdapter().getCount()){
                                row--;
                            }
                            sourceListView.setSelection(indexItemList.get(row).getPosition());
                            mTextDialog.setText(indexItemList.get(row).getCharactor());
                        }
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Drag repeats the down mapping but leaves the overlay's visibility unchanged.
                    int y = (int) event.getY();
                    int listHeight = indexListView.getHeight();

                    if(y>=0&&y<=listHeight){
                        int eachItemHeight = listHeight / indexListView.getAdapter().getCount();
                        int row = y/eachItemHeight;
                        int remainder = y%eachItemHeight;
                        if(row > 0 && remainder == 0){
                            row--;
                        }
                        if(row < 0)
                            row = 0;
                        if(row >= indexListView.getAdapter().getCount()){
                            row--;
                        }
                        sourceListView.setSelection(indexItemList.get(row).getPosition());
                        if(mTextDialog != null)
                            mTextDialog.setText(indexItemList.get(row).getCharactor());
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if(mTextDialog != null)
                        mTextDialog.setVisibility(View.GONE);
                    break;
                  }
                // Returning false lets the ListView handle the touch as well, so a tap can still
                // reach onItemClick.
                return false;
              }
        });
        
  }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the IndexItem from the row view's tag_first tag rather than from indexItemList by
        // position.
        IndexItem item = (IndexItem)view.getTag(R.id.tag_first);
        sourceListView.setSelection(item.getPosition());
    }

    /**
     * Hides the overlay from outside, just as ACTION_UP does.
     */
    public void setTextDialogDismiss() {
        if(mTextDialog != null)
            mTextDialog.setVisibility(View.GONE);
    }
}
