/*
 * Feeds a RecyclerView grid from the shared GalleryItems list, mixing image cells with banner ad
 * cells whose slots come from position alone. Binding an image cell first looks in the cache's
 * images folder for a file named by the MD5 of the entry's cache key. On a hit, Glide shows that
 * file. On a miss, Glide loads the URL and two GridImageSaveTask instances download the image and
 * thumbnail URLs, then copy each into that folder under the MD5 of its URL. Ad holders build their
 * banner once, in the constructor, and clicks on image cells go to the listener set through
 * setClickListener.
 */
package gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.aj.developer.rakshabandhan.gif.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    /**
     * The adapter's own view-type codes; getItemViewType never reads GalleryItem.viewType.
     */
    int itemViewType = 1;
    int adViewType = 2;
    private LayoutInflater inflater;
    private GalleryAdapter.OnItemClickListener clickListener;
    private Context context;

    GalleryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than itemViewType gets the ad layout.
        if (viewType == itemViewType) {
            View view = inflater.inflate(R.layout.container, parent, false);
            return new GalleryViewHolder(view, itemViewType, context);
        } else {
            View view = inflater.inflate(R.layout.ad, parent, false);
            return new GalleryViewHolder(view, adViewType, context);
        }
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // Ad cells need no binding; their banner was loaded when the holder was built and stays
        // with it when recycled.
        if (holder.viewType == itemViewType) {
            try {
                ImageView imageView = holder.itemView.findViewById(R.id.home_grid_gif);
                File imageDirectory = new File(context.getCacheDir(), "images");
                if (!imageDirectory.exists())
                    imageDirectory.mkdirs();
                // Must match the name saveToCache writes, md5(url) plus the R.string.ct extension;
                // it does because loadItems sets cacheKey and imageUrl to the same URL.
                File diskCacheRequestFile = new File(imageDirectory, Utils.md5(GalleryItems.items.get(position).cacheKey) + "." + context.getString(R.string.ct));
                if (diskCacheRequestFile.exists()) {
                    Glide.with(context)
                            .load(diskCacheRequestFile)
                            .thumbnail(Glide.with(context).load(R.drawable.placeholder))
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(GalleryItems.items.get(position).imageUrl)
                            .thumbnail(Glide.with(context).load(R.drawable.placeholder))
                            .into(imageView);
                    // Saving starts only on a cache miss, so a later bind of this position finds
                    // the file once the copy ends. With loadItems' data both URLs are equal, so
                    // both tasks write the same file.
                    new GridImageSaveTask(context).execute(new String[]{GalleryItems.items.get(position).imageUrl});
                    new GridImageSaveTask(context).execute(new String[]{GalleryItems.items.get(position).thumbnailUrl});
                }
            } catch (Exception ex) {
                // Runs position, text, view type and message together, e.g. "3 error 1" followed
                // by the message.
                Toast.makeText(context, position + " error " + holder.viewType + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the ad entries loadItems inserted as well as the images.
        return GalleryItems.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With adInterval 5, positions 4, 9 and 14 are ads, the same slots where loadItems put ad
        // entries; they line up only while adInterval is unchanged between loading and display.
        if (((position + 1) % Utils.adInterval) == 0) {
            return adViewType;
        }
        return itemViewType;
    }

    void setClickListener(GalleryAdapter.OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds either an image cell that forwards clicks or an ad cell that owns its banner; viewType
     * tells onBindViewHolder which.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int viewType;
        private LinearLayout bannerContainer;
        View itemView;

        public GalleryViewHolder(View itemView, int viewType, final Context context) {
            super(itemView);
            this.itemView = itemView;
            this.viewType = viewType;
            if (viewType == itemViewType) {
                itemView.setOnClickListener(this);
            } else {
                bannerContainer = itemView.findViewById(R.id.banner_container);
                // Facebook rectangle banner for the placement in R.string.fbmr, loaded as soon as
                // the holder is built.
                final AdView adView = new AdView(context, context.getString(R.string.fbmr), AdSize.RECTANGLE_HEIGHT_250);
                bannerContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Replace the failed Facebook banner with an AdMob banner
                        try {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                            // This local AdMob view shadows the final Facebook adView, so the
                            // removeView call above still removes the Facebook one.
                            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
                            adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                            adView.setAdUnitId(context.getString(R.string.am_dbanner));
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                            bannerContainer.addView(adView);

                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
            }
        }

        @Override
        public void onClick(View v) {
            // The position counts ad entries too and is RecyclerView.NO_POSITION (-1) while the
            // adapter is updating.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Downloads one URL through Glide in the background, then copies the result into the images
     * folder; url holds the URL between the two phases, so each instance serves one URL.
     */
    class GridImageSaveTask extends AsyncTask {
        private final Context context;
        private String url;

        public GridImageSaveTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute receives a String[] that becomes the varargs array
            // itself.
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object file) {
            // Runs on the main thread, so the copy happens there; a null from a failed download is
            // ignored.
            saveToCache((File) file);
        }

        protected File downloadImage(String... params) {
            String imageUrl = params[0];
            url = imageUrl;
            try {
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the full-size file is fetched;
                // get blocks, which is why this runs in doInBackground.
                return Glide
                        .with(context)
                        .downloadOnly()
                        .load(imageUrl)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception e) {
                Log.w("SHARE", "Sharing " + imageUrl + " failed", e);
                return null;
            }
        }

        protected void saveToCache(File targetFile) {
            if (targetFile == null) {
                return;
            }
            // 512,000-byte copy buffer.
            byte[] buf = new byte[500 * 1024];
            try (InputStream inputStream = new FileInputStream(targetFile)) {
                File imageDirectory = new File(context.getCacheDir(), "images");
                if (!imageDirectory.exists())
                    imageDirectory.mkdirs();
                File target = new File(imageDirectory, Utils.md5(url) + "." + context.getString(R.string.ct));
                try (FileOutputStream outputStream = new FileOutputStream(target)) {
                    int count;
                    while ((count = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, count);
                    }
                } catch (Exception e) {
                    // A partial file would be loaded as the cached image on later binds.
                    target.delete();
                    throw e;
                }
                // Grants read access to all users, not only the owner.
                target.setReadable(true, false);
            } catch (Exception e) {
                // Failures are only logged; a copy that failed midway has already had its file
                // deleted.
                Log.w("SHARE", "Saving " + url + " failed", e);
            }
        }
    }
}
