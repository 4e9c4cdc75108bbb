package com.is.picamera.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.is.picamera.R;

import java.util.Random;

/**
 * Sticker list: icons are decoded into bitmaps, and a click reports the resDataset value at the
 * clicked position.
 */
public class StickerResAdapter extends RecyclerView.Adapter<StickerResAdapter.ViewHolder>
{

	private final int[] iconDataset, resDataset;
	
	public Context ctx;
	private OnItemClickListener listener;

	public StickerResAdapter(Context ctx, int[] iconDataset, int[] resDataset)
	{
		this.ctx 			= 	ctx;
		this.iconDataset 	= 	iconDataset;
		this.resDataset		=	resDataset;
	}

	/**
	 * getting @view for items (using its specific layout.xml)
	 */

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_item, parent, false);

		ViewHolder vh = new ViewHolder(v);
		
		return vh;
	}

	/**
	 * Assigning content @data
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) 
	{	
		// Decodes the full resource on every bind and scales it to 100 by 100; the full-size
		// bitmap is not kept.
		holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(),iconDataset[position]), 100, 100, false));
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
					// pos is one-based; setListener must be called before the first click, since
					// listener starts null.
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
		 * Random index 0 to 18, redrawn while its res equals currentRes; reports the raw index,
		 * not the index plus one used by clicks.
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
