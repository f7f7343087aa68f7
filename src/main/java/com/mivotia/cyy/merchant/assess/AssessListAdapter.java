/*
 * Renders each element of the review JSON array as one list row with the customer's name, comment,
 * time, score, icon and a reply button. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag, resets the button, then fills the row from the element at the same position. The
 * status field sets the button's look and target: a replied review gets the gray has-reply style
 * and opens AssessDetail, and any other review opens AssessReply with the version and orderId that
 * a reply needs. Icons load through xUtils BitmapUtils, with a bundled placeholder when a review
 * has no icon path.
 */
package com.mivotia.cyy.merchant.assess;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessListAdapter extends BaseAdapter {
    Map<String,Drawable> lad=null;
    Context context;
    JSONArray jarr;
    String domain;//图片路径
    LayoutInflater inflater;
    BitmapUtils bitmapUtils;
    /**
     * Keeps the array by reference and reads it on every call, so row count and contents follow
     * that array; domain goes in front of each customerIcon value to form the icon URL.
     */
    public AssessListAdapter(Context context,JSONArray jarr,String domain){
        this.context=context;
        this.jarr=jarr;
        this.domain=domain;
        lad=new HashMap<String,Drawable>();
        bitmapUtils=new BitmapUtils(context);
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // One row per array element; an empty array gives an empty list.
        return jarr.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null when the element at that position cannot be read as a JSON object.
        JSONObject obj = null;
        try {
            obj = jarr.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }


        /**
         * A recycled row may still show the gray replied style from another review, so every bind
         * starts from the pink reply style and text before the status check changes them.
         */
        private void resetButton(ViewHolder vh){
            vh.tv_assesscommant_assesslistitem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yuanjiao_pink));
            vh.tv_assesscommant_assesslistitem.setText(context.getString(R.string.reply));
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Only a fresh inflation looks up the child views; a recycled row gets its holder back
            // from the tag that is set at the end of every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.assesslistitem, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_custicon_assesslistitem = (TextView) convertView.findViewById(R.id.tv_custicon_assesslistitem);
                viewHolder.tv_custname_assesslistitem = (TextView) convertView.findViewById(R.id.tv_custname_assesslistitem);
                viewHolder.tv_comment_assesslistitem = (TextView) convertView.findViewById(R.id.tv_comment_assesslistitem);
                viewHolder.tv_commtime_assesslistitem = (TextView) convertView.findViewById(R.id.tv_commtime_assesslistitem);
                viewHolder.ratingbar_assesslistitem = (RatingBar) convertView.findViewById(R.id.ratingbar_assesslistitem);
                viewHolder.tv_assesscommant_assesslistitem = (TextView) convertView.findViewById(R.id.tv_assesscommant_assesslistitem);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
                try {
                    //默认
                    resetButton(viewHolder);
                    final JSONObject jobj_tmp = jarr.getJSONObject(position);
                    viewHolder.tv_custname_assesslistitem.setText(jobj_tmp.getString("customerName"));
                    viewHolder.tv_comment_assesslistitem.setText(jobj_tmp.getString("serviceComment"));
                    viewHolder.tv_commtime_assesslistitem.setText(jobj_tmp.getString("commentTime"));
                    final float score = (float) jobj_tmp.getDouble("serviceScore");
                    viewHolder.ratingbar_assesslistitem.setRating(score);
                    // When customerIcon is an empty string, the URL equals domain alone, and the
                    // placeholder is shown instead of requesting the bare domain.
                    final String headiconurl=domain+jobj_tmp.getString("customerIcon");
                    if(headiconurl.equals(domain)){
                        viewHolder.tv_custicon_assesslistitem.setBackgroundResource(R.drawable.headsample);
                    }else{
                        // BitmapUtils loads the image from the URL into the view, and the call
                        // returns before the image arrives.
                        bitmapUtils.display(viewHolder.tv_custicon_assesslistitem, headiconurl);
                    }
                    String status=jobj_tmp.getString("status");
                    // A status equal to the cwostar string marks a review the merchant has already
                    // answered; AssessList uses the same test for row taps.
                    if(status.equals(context.getString(R.string.cwostar))){
                        viewHolder.tv_assesscommant_assesslistitem.setBackgroundDrawable(
                                context.getResources().getDrawable(R.drawable.yuanjiao_gray));
                        viewHolder.tv_assesscommant_assesslistitem.setText(context.getString(R.string.hasreply));
                        // Each branch sets a new listener, so once the status is read, a recycled
                        // row's button targets its current review.
                        viewHolder.tv_assesscommant_assesslistitem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it_repdetail=new Intent(context,AssessDetail.class);
                                try {
                                    it_repdetail.putExtra("commentReply", jobj_tmp.getString("commentReply"));
                                    it_repdetail.putExtra("replyTime", jobj_tmp.getString("replyTime"));
                                    it_repdetail.putExtra("customerName", jobj_tmp.getString("customerName"));
                                    it_repdetail.putExtra("serviceComment", jobj_tmp.getString("serviceComment"));
                                    it_repdetail.putExtra("commentTime", jobj_tmp.getString("commentTime"));
                                    it_repdetail.putExtra("serviceScore",score);
                                    it_repdetail.putExtra("headiconurl", headiconurl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                context.startActivity(it_repdetail);
                            }
                        });
                    }else{
                        viewHolder.tv_assesscommant_assesslistitem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it_repdetail=new Intent(context,AssessReply.class);
                                try {
                                    it_repdetail.putExtra("customerName", jobj_tmp.getString("customerName"));
                                    it_repdetail.putExtra("serviceComment", jobj_tmp.getString("serviceComment"));
                                    it_repdetail.putExtra("commentTime", jobj_tmp.getString("commentTime"));
                                    it_repdetail.putExtra("serviceScore", score);
                                    // version and orderId are the fields that the reply request
                                    // sends back to the server.
                                    it_repdetail.putExtra("version",jobj_tmp.getInt("version"));
                                    it_repdetail.putExtra("orderId",jobj_tmp.getInt("orderId"));
                                    it_repdetail.putExtra("headiconurl", headiconurl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                context.startActivity(it_repdetail);
                            }
                        });

                    }


                } catch (JSONException e) {
                    // A missing key leaves the row with the fields set before it; the later fields
                    // keep whatever a recycled row last showed.
                    e.printStackTrace();
                }
            // Set on both paths, so a freshly inflated row carries its holder for the next reuse.
            convertView.setTag(viewHolder);
            return convertView;
        }
    /**
     * Caches a row's child views, so binding a recycled row skips repeated findViewById lookups.
     */
    public class ViewHolder{
        TextView tv_custicon_assesslistitem;
        TextView tv_custname_assesslistitem;
        TextView tv_comment_assesslistitem;
        TextView tv_commtime_assesslistitem;
        RatingBar ratingbar_assesslistitem;
        TextView tv_assesscommant_assesslistitem;
    }




}
