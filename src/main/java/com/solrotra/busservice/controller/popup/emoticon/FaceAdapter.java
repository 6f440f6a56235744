/*
 * A grid adapter that shows one page of ChatEmoji items as bare ImageViews. Each cell's bitmap
 * comes from FaceConversionUtil at a size worked out from the paint given to the constructor, and
 * an item's id is just its position.
 */
package com.solrotra.busservice.controller.popup.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter {
	List<ChatEmoji> mList = new ArrayList<ChatEmoji>();
	private LayoutInflater mInflater;
	Context mContex;
	private Paint mPaint;
	public FaceAdapter(Context context, List<ChatEmoji> list,Paint paint) {
		mPaint=paint;
		mContex=context;
		mInflater=LayoutInflater.from(context);
		// A null list keeps the initial empty ArrayList, so getCount returns 0 instead of failing.
		if(list!=null){
			mList=list;
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The size is computed again on every call, before the view is reused or created, so cells
		// follow the paint's current text size.
		int imgSize = FaceConversionUtil.getInstace(mContex).getEditorEmoticonSize(mPaint);
		if(convertView==null){
			// No layout is inflated: getView always returns an ImageView, so a recycled
			// convertView passes the cast below.
			convertView =new ImageView(mContex);
		}
		ChatEmoji chatEmoji = mList.get(position);
		int faceId = chatEmoji.getFaceId();

		ImageView imageView = (ImageView) convertView;
		Bitmap emotionBitmap = FaceConversionUtil.getInstace(mContex).getEmoticonBitmap(mContex, faceId, imgSize);
		imageView.setImageBitmap(emotionBitmap);

		return convertView;
	}

	class ViewHolder{
		public ImageView imageView;
	}
}
