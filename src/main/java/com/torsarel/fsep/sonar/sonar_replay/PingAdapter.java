package com.torsarel.fsep.sonar.sonar_replay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;

/**
 * Paged adapter that displays each {@link SonarPing} as a single column of pixels,
 * using the {@link ViewHolder} defined below.
 */

class PingAdapter extends PagedListAdapter<SonarPing, PingAdapter.ViewHolder> {

    /**
     * 50 000 mm at 25 mm per pixel gives 2000 pixels, the size of the buffers in UpdateView.
     */
    int displayDepthMm = 50000;

    PingAdapter() {
        super(DIFF_CALLBACK);
    }

    private static final DiffUtil.ItemCallback<SonarPing> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<SonarPing>() {
                // pings are identified by their ID
                @Override
                public boolean areItemsTheSame(SonarPing oldPing, SonarPing newPing) {
                    // Pings count as the same item when their IDs are equal.
                    return oldPing.getPingId().equals(newPing.getPingId());
                }

                @Override
                public boolean areContentsTheSame(SonarPing oldPing,
                                                  SonarPing newPing) {
                    // Contents are compared by ID only, so data changed under the same ID is not
                    // rebound.
                    return oldPing.getPingId().equals(newPing.getPingId());
                }
            };

    /**
     * This gets called when each new ViewHolder is created. This happens when the RecyclerView
     * is laid out. Enough ViewHolders will be created to fill the screen and allow for scrolling.
     *
     * @param viewGroup The ViewGroup that these ViewHolders are contained within.
     * @param viewType  If your RecyclerView has more than one type of item (which ours doesn't) you
     *                  can use this viewType integer to provide a different layout. See
     *                  {@link androidx.recyclerview.widget.RecyclerView.Adapter#getItemViewType(int)}
     *                  for more details.
     * @return A new ViewHolder that holds the View for each list item
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        int layoutIdForRecyclerItem = R.layout.recycleritem_ping;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutIdForRecyclerItem, viewGroup, false);
        ViewHolder newVH =  new ViewHolder(view);
        // Rebinding copies the depth again, so a change to displayDepthMm reaches recycled
        // holders.
        newVH.displayDepthMm = displayDepthMm;
        return newVH;
    }

    /**
     * OnBindViewHolder is called by the RecyclerView to display the data at the specified
     * position. In this method, we update the contents of the ViewHolder to display the ping
     * for this particular position, using the "position" argument that is conveniently
     * passed into us.
     *
     * @param holder       The ViewHolder that should be updated to represent the
     *                     contents of the item at the given position in the data set.
     * @param position     The position of the item in the RecyclerView's data list.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SonarPing currentPing= getItem(position);
        // A paged list yields null for placeholders that are not loaded yet. The holder then keeps
        // its previous image.
        if (currentPing == null)
        {
            return;
        }

        holder.displayDepthMm = displayDepthMm;
        holder.SetPing(currentPing);
    }

    /**
     * A ViewHolder is a required part of the pattern for RecyclerViews. It caches the
     * ping and depth image views of an item so they don't need to be looked up every time
     * the list scrolls.
     */


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView pingImageView;
        ImageView depthImageView;
        SonarPing mPing;
        Integer displayDepthMm = 50000;
        Integer depthMm;

        ViewHolder(View itemView) {
            super(itemView);
            pingImageView = itemView.findViewById(R.id.ping_image_view);
            depthImageView = itemView.findViewById(R.id.depth_image_view);
        }


        void SetPing(SonarPing ping)
        {
            mPing = ping;
            UpdateView();
        }



        void UpdateView()
        {
            // Pixels per bin, e.g. a depth scale of 250 gives 10 pixels per bin.
            int ticksPerbin = mPing.getDepthScale() / 25;

            // Sized for the default 50 000 mm range. displayDepthMm must stay within that so the
            // bitmap height fits.
            int[] argb = new int[2000];
            int[] depth = new int[2000];
            int curOffset = 0;

            // offset of the bottom, in ticks
            int srfcDepth = mPing.getDepthBin()*ticksPerbin;

            // displayed depth range in pixels, 25mm per pixel
            int displayDepthInPx = displayDepthMm / 25;

            for (int curBin = 0; curBin < 200; curBin++)
            {


                // discard the bottom 4 bits and use the rest as the alpha value
                int tempColour = (mPing.getMagnitudeForBin(curBin) >>> 4) << 24;
                int colour = 0;

                // Designations not listed leave colour 0, which is fully transparent whatever the
                // magnitude.
                switch(mPing.getDesignationForBin(curBin))
                {
                    case 1: colour = 0xFF8000 + tempColour;
                        break;
                    case 2: colour = 0x7F4040 + tempColour;
                        break;
                    case 3: colour = 0x00FF00 + tempColour;
                        break;
                    case 4:
                    case 5:
                    case 8:
                    case 9: colour = 0xFFFF00 + tempColour;
                        break;
                    case 6: colour = 0x8080FF + tempColour;
                        break;
                    case 7: colour = 0xFF0000 + tempColour;
                        break;

                }

                // Each bin is stretched over ticksPerbin pixels, as far as the 2000 the buffers hold.
                for (int count = 0; count < ticksPerbin && curOffset < argb.length; count++)
                {
                    if ( curOffset < srfcDepth) {
                        depth[curOffset] = 0x00000000;
                    } else
                    {
                        depth[curOffset] = 0xFF000000;
                    }

                    argb[curOffset++] = colour;
                }

                // stop once the displayed depth range has been filled
                if ( curOffset > displayDepthInPx )
                {
                    break;
                }
            }

            // initialise remaining bins
            while (curOffset < 2000) {
                depth[curOffset] = 0xFF000000;
                curOffset++;
            }

            // setup the depth bitmap images, one for ping info, the second for depth
            Bitmap bitmap = Bitmap.createBitmap(argb, 1,    //width (pixel)
                    displayDepthInPx, //height (ticks)
                    Bitmap.Config.ARGB_8888);

            pingImageView.setImageBitmap(bitmap);
            pingImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap bmDepth = Bitmap.createBitmap(depth, 1,    //width (pixel)
                    displayDepthInPx, //height (ticks)
                    Bitmap.Config.ARGB_8888);

            depthImageView.setImageBitmap(bmDepth);
            // scale fit is required to ensure that both images remain the same size.
            depthImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            depthMm = mPing.getDepthMm();
        }
    }
}
