/*
 * A horizontal row of game tiles: setChildView inflates one tile per game, loads its picture
 * through Picasso with a placeholder, shows its name and makes a tap open DownLoadDetailActivity
 * with the game's id under "gameId". onMeasure measures every tile, then onLayout spaces them as
 * if the row always held pageSize tiles, so a short list keeps the same gaps as a full one.
 * pageSize stays 4 until setChildView sets it.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.CollectionList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameColletionLinearlayout extends LinearLayout
{
    private View itemView;

    private LayoutInflater layoutInflater;

    private Context context;

    private SwipeBackLayout swipeBackLayout;

    private int width;

    private int distance;

    private final int margin = 20;

    private int pageSize = 4;

    public GameColletionLinearlayout(Context context)
    {
        super(context);
        init(context);
    }

    public GameColletionLinearlayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public GameColletionLinearlayout(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * Climbs upward from the parent of the given view, keeping the first SwipeBackLayout ancestor
     * and giving up when a FrameLayout is met first.
     */
    private void getParentView(ViewParent view)
    {
        ViewParent viewparent = view.getParent();
        if (viewparent instanceof SwipeBackLayout)
        {
            swipeBackLayout = (SwipeBackLayout) viewparent;
        } else if (viewparent instanceof FrameLayout)
        {
            return;
        } else
        {
            getParentView(viewparent);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            // Each tile is measured against this row's own specs, so a wrap_content tile gets its
            // natural size for onLayout to read.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        width = getWidth();
        int totalWidth = 0;
        int count = getChildCount();
        // Only the first tile's width is read, so the slots assume every tile is the same width;
        // with no tiles totalWidth stays 0 and the gap is just width/(pageSize-1).
        if (count > 0)
        {
            // pageSize slots of an item's width, whatever the number of games
            totalWidth = getChildAt(0).getMeasuredWidth() * pageSize;
        }
        // spread the remaining space evenly between pageSize slots
        distance = (width - totalWidth) / (pageSize - 1);
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Example: row width 1080, tile width 200 and pageSize 4 give totalWidth 800 and
            // distance (1080-800)/3 = 93 after integer division, so the lefts are 0, 293, 586 and
            // 879 and the fourth tile ends at 1079. The local width here is the tile's, not the
            // row's field.
            int left = width * i + distance * i;
            // Tiles are pinned to the top edge at their measured height; the row's own height
            // plays no part.
            int top = 0 ;
            int right = left + width;
            int bottom = height ;
            child.layout(left, top, right, bottom);
        }
    }

    public void setViewGroup(SwipeBackLayout layout)
    {
        this.swipeBackLayout = layout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    private LayoutParams lp;

    public void setChildView(int pageSize, final List<CollectionList.GameItem> games)
    {
        this.pageSize = pageSize;
        // Clearing first makes each call replace the tiles instead of appending to them.
        removeAllViews();
        for (int i = 0; i < games.size(); i++)
        {
            // Inflated with this row as parent so the layout's attributes resolve, but not
            // attached; addView below attaches it once it is filled in.
            View itemView = layoutInflater.inflate(R.layout.game_colletion_item,
                    this, false);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
            ImageView iv = ((ImageView) itemView.findViewById(R.id.iv_game_pic));
            TextView tv = ((TextView) itemView.findViewById(R.id.game_name));
            Picasso.with(context).load(games.get(i).getPhoto())
                    .placeholder(R.drawable.default_load_pic)
                    .error(R.drawable.default_load_pic)
                    .into(iv);
            tv.setText(games.get(i).getGame());
            // The loop index is copied into a final local so each listener keeps its own tile's
            // position.
            final int position = i;
            itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context,DownLoadDetailActivity.class);
                    intent.putExtra("gameId", games.get(position).getId());
                    context.startActivity(intent);
                }
            });
            this.addView(itemView);
        }
    }
}
