package com.is.picamera.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.is.picamera.R;

import java.util.Random;

/**
 * Shows the iconDataset images; a click reports the resDataset value at the same position.
 */
public class CollageResAdapter extends RecyclerView.Adapter<CollageResAdapter.ViewHolder>
{
	private final int[] iconDataset, resDataset;

	public Context ctx;
	private OnItemClickListener listener;

	public CollageResAdapter(Context ctx, int[] iconDataset, int[] resDataset) {
		this.ctx 			= 	ctx;
		this.iconDataset 	= 	iconDataset;
		this.resDataset		=	resDataset;
	}

	/**
	 * getting @view for items (using its specific layout.xml)
	 */

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recycler_list_item, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	/**
	 * Assigning content @data
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.imageView.setImageResource(iconDataset[position]);
	}

	@Override
	public int getItemCount() {
		return iconDataset.length;
	}

	/**
	 * View Holder class for adapter, forwarding clicks on the item image to the listener
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public ViewHolder(View view) {
			super(view);
			imageView 	= (ImageView)view.findViewById(R.id.imageView1);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is one-based, so position 0 reports 1. setListener must be called before
					// the first click, since listener starts null.
					listener.onImageClick(getLayoutPosition()+1, resDataset[getLayoutPosition()]);
				}
			});
		}

	
	}
	
	
	
		public void setListener(OnItemClickListener listener) {	//setting click listener
			this.listener = listener;	
		}						
						
						
			//Interface to perform on click over a list element				
			
		public interface OnItemClickListener {	

			public void onImageClick(int pos, int res);									

		}		
			
	/**
	 * Picks an index from 0 to 18 and retries until its res differs from currentRes. Only the
	 * first 19 entries can be picked, and pos here is the raw index, not the index plus one used
	 * by clicks.
	 */
	public void shuffleEffects (final int currentRes)
	{
		int n = new Random().nextInt(19);
		 if(resDataset[n]==currentRes)
			   shuffleEffects (currentRes);
		 else
			 listener.onImageClick(n, resDataset[n]);
	}

}
