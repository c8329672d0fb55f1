/*
 * Shows an array of image URLs as a list of thumbnails, each loaded with ImageLoadUtils. Tapping
 * any thumbnail opens ImagePreviewActivity with the whole array and the tapped position.
 */
package cn.lorvaria.phoneassist.H5.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.ImagePreviewActivity;
import cn.lorvaria.phoneassist.R;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The array reference is kept as given. Its length is the item count, and bindHolder indexes
     * it directly.
     */
    private String[] imageUrls;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        PhotoHolder holder = (PhotoHolder) vh;

        bindHolder(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        PhotoHolder holder = createHolder(viewGroup, i);

        return holder;
    }


    public PhotoAdapter(Context context, String[] imageUrls){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageUrls = imageUrls;
    }

    @Override
    public int getItemCount() {
        return imageUrls.length;
    }

    /**
     * image is set by createHolder right after construction, not by this constructor.
     */
    public static class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public PhotoHolder(View v) {
            super(v);
        }
    }

    /**
     * The click listener is attached once per inflated view rather than on each bind. It therefore
     * asks the holder for its position at click time instead of capturing a position.
     */
    public PhotoHolder createHolder(ViewGroup parent, final int viewType) {
        // 创建一个View
        View view = inflater.inflate(R.layout.detail_item_rec, parent, false);
        // 创建一个ViewHolder
        PhotoHolder holder = new PhotoHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.img);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preview opens at the image this holder shows now, also after it is rebound.
                ImagePreviewActivity.start(context, holder.getAdapterPosition(), imageUrls);
            }
        });

        return holder;
    }



    /**
     * Only reloads the image; the click listener from createHolder stays in place.
     */
    public void bindHolder(PhotoHolder holder, int position) {
        ImageLoadUtils.loadImage(holder.image, imageUrls[position], context);

    }
}
