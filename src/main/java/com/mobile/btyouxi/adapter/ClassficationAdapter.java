/*
 * Shows categories, each as a row with a Picasso-loaded picture, a tag name and a nested GridView
 * of the category's Child entries. An inner adapter fills that grid. Tapping the row opens
 * ClassificationDetailActivity for the whole category. Tapping a grid cell opens the same activity
 * for that child, with its index and the parent's tag and ref. Data arrives through setDataList,
 * which only stores the list.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.ClassificationDetailActivity;
import com.mobile.btyouxi.bean.Child;
import com.mobile.btyouxi.bean.Other;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassficationAdapter extends BaseAdapter {
    private Context context;
    private List<Other> list;
    private ClassficationGridviewAdapter classficationGridviewAdapter;
    private List<Child> child = new ArrayList<>();
    private Other otherList;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;

    public ClassficationAdapter(Context mContext) {
        this.context = mContext;
        layoutInflater = LayoutInflater.from(mContext);

    }

    /**
     * Only the reference is stored, so showing new data needs a separate notifyDataSetChanged
     * call.
     */
    public void setDataList(List<Other> mlist) {
        this.list = mlist;
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows, so the view is blank until setDataList supplies
        // entries.
        return list == null || list.size() <= 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated and their five child views looked up once; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.classfication_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.classficationPic = (ImageView) convertView
                    .findViewById(R.id.iv_classfication_pic);
            viewHolder.tvClassfication = (TextView) convertView
                    .findViewById(R.id.tv_classfication_name);
            viewHolder.ivClassfication = (ImageView) convertView
                    .findViewById(R.id.iv_classfication_name);
            viewHolder.gvClassfication = (GridView) convertView
                    .findViewById(R.id.gv_classfication_name);
            viewHolder.classficationRl = (RelativeLayout) convertView
                    .findViewById(R.id.rl_classfication_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The otherList field is overwritten on every bind, so it only ever holds the most
        // recently bound entry. For a null entry the grid, picture and text are left as the
        // recycled row last had them.
        otherList = list.get(position);
        if (otherList != null) {
            // A new inner adapter is built on each bind from this entry's child list. This way a
            // recycled row's grid shows this category's children rather than the previous ones.
            classficationGridviewAdapter = new ClassficationGridviewAdapter(
                    list.get(position).getChild(), list.get(position));
            viewHolder.gvClassfication.setAdapter(classficationGridviewAdapter);
            Picasso.with(context).load(otherList.getPhoto()).into(viewHolder.classficationPic);
            viewHolder.tvClassfication.setText(otherList.getTag());
        }

        // The click reads list at the captured position when tapped. A category with tid 5 and
        // three children sends tid 5, size 3, its tag and ref "cate_5".
        viewHolder.classficationRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,
                        ClassificationDetailActivity.class);
                intent.putExtra("tid", list.get(position).getTid());
                intent.putExtra("size", list.get(position).getChild().size());
                intent.putExtra("tag", list.get(position).getTag());
                intent.putExtra("ref", "cate_"+list.get(position).getTid());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Being a non-static inner class, it uses the outer adapter's layoutInflater and context to
     * build cells and start activities.
     */
    private class ClassficationGridviewAdapter extends BaseAdapter {

        private final Other otherList;
        private List<Child> child = new ArrayList<>();

        /**
         * The given child list replaces the initial empty list, so getCount reports exactly that
         * list's size.
         */
        private ClassficationGridviewAdapter(List<Child> mChild, Other otherList) {
            this.child = mChild;
            this.otherList = otherList;
        }

        @Override
        public int getCount() {
            return child.size();
        }

        @Override
        public Object getItem(int position) {
            return child.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewGridviewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.classfication_item_item, parent, false);
                viewHolder = new ViewGridviewHolder();
                viewHolder.tv = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewGridviewHolder) convertView.getTag();
            }

            // c is captured final so the click handler uses the child bound here even if the cell
            // is later recycled.
            final Child c = child.get(position);
            viewHolder.tv.setText(c.getTag());
            // Tapping the third child of category tid 5 sends that child's tid and stid, size as
            // the child count, pos 2, and the parent's tag with ref "cate_5".
            viewHolder.tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context,
                            ClassificationDetailActivity.class);
                    intent.putExtra("tid", c.getTid());
                    intent.putExtra("stid", c.getStid());
                    intent.putExtra("size", child.size());
                    intent.putExtra("pos", position);
                    intent.putExtra("tag", otherList.getTag());
                    intent.putExtra("ref", "cate_"+otherList.getTid());
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewGridviewHolder {
            TextView tv;
        }

    }

    class ViewHolder {
        ImageView classficationPic;
        RelativeLayout classficationRl;
        TextView tvClassfication;
        ImageView ivClassfication;
        GridView gvClassfication;
    }
}
