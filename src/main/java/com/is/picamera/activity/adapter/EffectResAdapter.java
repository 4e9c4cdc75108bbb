package com.is.picamera.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.is.picamera.R;
import com.is.picamera.activity.util.GPUImageFilterTools;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class EffectResAdapter extends RecyclerView.Adapter<EffectResAdapter.ViewHolder>
{
	private final int[] iconDataset, resDataset;
	private Bitmap thumbnail;
	
	public Context ctx;
	private OnItemClickListener listener;

	public EffectResAdapter(Context ctx, int[] iconDataset, int[] resDataset, Bitmap picture)
	{
		this.ctx 			= 	ctx;
		this.iconDataset 	= 	iconDataset;
		this.resDataset		=	resDataset;
		// Scaled once to 100 by 100 so each bind filters a small thumbnail instead of the full
		// image.
		this.thumbnail				=	Bitmap.createScaledBitmap(picture, 100, 100, false);	//creating bitmap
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
	public void onBindViewHolder(ViewHolder holder, final int position) 
	{
		
		// Icons equal to R.drawable.f0 show as a plain drawable. Every other icon value goes to
		// createFilterForType as a filter type, not as a drawable.
		if(iconDataset[position]== R.drawable.f0)	//plain icon, shown without a filter
		{
			holder.imageView.setImageResource(iconDataset[position]);
		}
		else 
		{
			// A new GPUImage is built on each bind, so the thumbnail is filtered again every time
			// an item scrolls into view.
			GPUImage gpuImage=new GPUImage(ctx);
			gpuImage.setFilter(GPUImageFilterTools.createFilterForType(ctx, iconDataset[position]));	//creating filter from res
	        gpuImage.requestRender();
			holder.imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied(thumbnail));				//setting image
		}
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
					// pos is one-based; setListener must be called before the first click.
					listener.onImageClick(getLayoutPosition()+1, resDataset[getLayoutPosition()]);//calling interface method for clicking on image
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
		 * Index 0 to 18, redrawn until its res differs from currentRes; pos is the raw index, not
		 * the index plus one used by clicks.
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
