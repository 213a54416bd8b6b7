/*
 * Shows the gallery images full screen in a ViewPager, opened at the index passed in the
 * currentPosition extra. It lets the user share the current image, or, when R.string.ct is not
 * "gif", use it for Set as, the home wallpaper or, from Android N, the lock screen. Each button
 * stores the page index and an action code in pendingPosition and pendingAction, then either shows
 * a loaded interstitial or calls performAction at once; the interstitials' close callbacks read
 * those two fields and run the stored action. performAction hands codes 1 to 3 to AsyncTasks whose
 * doInBackground does the blocking Glide loads and whose onPostExecute reports back on the UI
 * thread. Sharing and bitmap loading look for a cached copy in cacheDir/images, named from
 * Utils.md5 of the URL.
 */
package gallery;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.aj.developer.rakshabandhan.gif.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ClickActivity extends AppCompatActivity {
    private ViewPager pager;
    private AdView bannerAd;
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Action code for performAction: 0 share, 1 wallpaper, 2 Set as, 3 lock screen. Each button
     * writes it before any ad is shown, and the ad close callbacks read it again afterwards.
     */
    private int pendingAction;
    /**
     * Pager index captured at click time, so the deferred action runs for the page that was
     * showing when the button was pressed.
     */
    private int pendingPosition;



    /**
     * Shows a toast and returns null on any exception. If no cache file exists, Glide loads the
     * image, so this runs off the UI thread (SetAsTask). Otherwise the cached file is read
     * through its FileProvider URI.
     */
    private Bitmap loadBitmap(String url) {
        try {
            String filename = Utils.md5(url);
            File cachedImages = new File(getCacheDir(),"images");
            if (! cachedImages.exists()){
                cachedImages.mkdirs();
            }
            // Same naming scheme as shareUrl and ShareImageTask (the URL's md5 plus the
            // R.string.ct extension), so an image that was already shared is read from disk here
            // instead of downloaded.
            File f = new File(cachedImages,filename+"."+getString(R.string.ct));
            if (!f.exists()) {
                return Glide.with(this).asBitmap().load(url).submit().get();
            }else{
                Uri uri = FileProvider.getUriForFile(this,getString(R.string.authority), f);
                return   MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
            }
        } catch (final Exception e) {
            // runs on a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClickActivity.this,"error" + e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
    }

    /**
     * Any action code other than 0 to 3 does nothing. Codes 1, 2 and 3 run on a background thread
     * through their tasks.
     */
    private void performAction(int pos, int action) {
        // Code 0 starts no task: shareUrlAt runs on the calling thread and itself decides whether
        // a background download is needed.
        if (action == 0) {
            shareUrlAt(pos);
        }else if (action==1) {
            new WallpaperTask().execute(pos);
        }else if (action==2){
            new SetAsTask().execute(pos);
        }else if (action==3){
            new LockscreenTask().execute(pos);
        }
    }

    /**
     * Sends the FileProvider content URI as EXTRA_STREAM in a chooser titled Share.
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the URI, and the MIME type is
     * built from R.string.ct.
     */
    private void shareUri(Uri contentUri) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType("image/"+ getString(R.string.ct));
            startActivity(Intent.createChooser(intent,"Share"));
    }

    /**
     * Writes the bitmap as a PNG under cacheDir/images, named from the URL's md5, then offers it
     * through ACTION_ATTACH_DATA in a "Set as" chooser with a read grant on its FileProvider URI.
     * It runs on the UI thread, reached from SetAsTask.onPostExecute through setAsBitmap, and any
     * failure ends in a toast.
     */
    private void saveAndSetAs(String url, Bitmap bm, Context context) {
        try {
            String filename = Utils.md5(url);
            File cachedImages = new File(context.getCacheDir(),"images");
            if (! cachedImages.exists()){
                cachedImages.mkdirs();
            }
            File f = new File(cachedImages,filename+".png");

            // An existing file with this name is reused as is, so a second Set as of the same URL
            // skips compressing.
            if (!f.exists()) {
                FileOutputStream fos;
                fos = new FileOutputStream(f);
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                f.setReadable(true, false);
            }

            Uri contentUri = FileProvider.getUriForFile(context,getString(R.string.authority), f);
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri,"image/*");
            intent.putExtra("mimeType", "image/*");
            context.startActivity(Intent.createChooser(intent,"Set as"));
        } catch (Exception e) {
            Toast.makeText(context,"error" + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    private void setAsBitmap(String url, Bitmap bm) {
        // loadBitmap returns null after its own error toast, and this branch adds a second,
        // generic message.
        if(bm != null){
            saveAndSetAs(url ,bm, this);
        }else{
            Toast.makeText(this,"Error in performing this action", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Both paths end in shareUri. With a cached copy it shares at once; otherwise ShareImageTask
     * downloads the image, caches it and shares it when the download finishes.
     */
    private void shareUrl(String url) {
        try {
            //cache the url image locally and share that
            String filename = Utils.md5(url);
            File cachedImages = new File(getCacheDir(),"images");
            if (! cachedImages.exists()){
                cachedImages.mkdirs();
            }
            File f = new File(cachedImages,filename+"."+getString(R.string.ct));
            if (!f.exists()) {
                new ShareImageTask(this).execute(url);
            }else{
                Uri contentUri = FileProvider.getUriForFile(ClickActivity.this,getString(R.string.authority),f);
                shareUri(contentUri);
            }
        } catch (Exception e) {
            Toast.makeText(this,"error" + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Raw AsyncTask: doInBackground takes the URL as objects[0] and returns Glide's downloaded
     * File or null. onPostExecute, on the UI thread, copies that file into the share cache and
     * shares it.
     */
    class ShareImageTask extends AsyncTask {


        private final Context context;
        /**
         * Written in doInBackground and read in saveAndShare to name the cache copy; AsyncTask
         * makes fields set in the background visible to onPostExecute.
         */
        private String lastUrl;

        public ShareImageTask(Context context){
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String url = (String) objects[0];
            lastUrl = url;
            try {
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL value, so the source file is fetched
                // at its original size.
                return Glide.with(context).downloadOnly()
                        .load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                Log.w("SHARE","Sharing " + url + " failed", e);
                // A null result makes saveAndShare tell the user and return without sharing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            File f = (File) o;
            saveAndShare(f);
        }

        private void saveAndShare(File file) {
            if (file == null){
                Toast.makeText(context,"Error in performing this action", Toast.LENGTH_SHORT).show();
                return;
            }
            int read;
            // A 512,000-byte (500 × 1024) buffer. Each pass writes only the count that read
            // returned, so the last, shorter chunk is copied exactly.
            byte []bytes = new byte[500 * 1024];
            try (InputStream inputStream = new FileInputStream(file)) {
                File cachedImages = new File(context.getCacheDir(),"images");
                if (! cachedImages.exists()){
                    cachedImages.mkdirs();
                }
                // Same name that shareUrl checks, so the next share of this URL finds the file and
                // skips the download.
                File f = new File(cachedImages,Utils.md5(lastUrl)+"."+context.getString(R.string.ct));
                try (FileOutputStream out = new FileOutputStream(f)) {
                    while ((read = inputStream.read(bytes)) != -1){
                        out.write(bytes,0,read);
                    }
                } catch (Exception e) {
                    // A partial file would be taken for the cached image later.
                    f.delete();
                    throw e;
                }
                // Readable by everyone, not just the owner, before the URI is handed to another
                // app.
                f.setReadable(true, false);
                Uri contentUri = FileProvider.getUriForFile(context,getString(R.string.authority),f);
                shareUri(contentUri);
            }catch (Exception e){
                Toast.makeText(context,"error" + e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called from WallpaperTask.doInBackground, so all of this, including Utils.loadItems, runs
     * off the UI thread. pos must be a valid index into GalleryItems.items. Uses the thumbnail
     * url, not imageUrl. Returns false when it failed and told the user.
     */
    private boolean setWallpaper(int pos) {
        if (GalleryItems.items == null || GalleryItems.items.size() == 0){
            Utils.loadItems(this);
        }
        String url = GalleryItems.items.get(pos).thumbnailUrl;
        DisplayMetrics result = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(result);
        int height = result.heightPixels;
        int width = result.widthPixels;
        try{
            Bitmap mBitmap = Glide.with(this)
                    .asBitmap()
                    .load(url).submit().get();
            // Stretches to the display's pixel size without keeping the aspect ratio; for example,
            // a 600×400 thumbnail on a 1080×1920 screen becomes 1080×1920.
            mBitmap = Bitmap.createScaledBitmap(mBitmap,width,height,true);
            WallpaperManager wm = WallpaperManager.getInstance(this);
            wm.setWallpaperOffsetSteps(1, 1);
            wm.suggestDesiredDimensions(width,height);
            // The result is true whether or not setBitmap ran; only an exception gives false.
            if (mBitmap !=null )
                wm.setBitmap(mBitmap);
            return true;
        }catch (final Exception e){
            // runs on a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClickActivity.this, "" + e,Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }

    /**
     * Same flow as setWallpaper, run from LockscreenTask.doInBackground, but it sets only the
     * lock-screen wallpaper. The four-argument setBitmap with FLAG_LOCK exists from API 24, which
     * is why onCreate shows this button only from Build.VERSION_CODES.N.
     */
    private boolean setLockscreen(int pos) {
        if (GalleryItems.items == null || GalleryItems.items.size() == 0){
            Utils.loadItems(this);
        }
        String url = GalleryItems.items.get(pos).thumbnailUrl;
        DisplayMetrics result = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(result);
        int height = result.heightPixels;
        int width = result.widthPixels;
        try{
            Bitmap mBitmap = Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .submit().get();
            mBitmap = Bitmap.createScaledBitmap(mBitmap,width,height,true);
            WallpaperManager wm = WallpaperManager.getInstance(this);
            wm.setWallpaperOffsetSteps(1, 1);
            wm.suggestDesiredDimensions(width,height);
            // A null crop hint uses the whole bitmap, and true allows it to be backed up.
            wm.setBitmap(mBitmap, null, true, WallpaperManager.FLAG_LOCK);
            return true;
        }catch (final Exception e){
            // runs on a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ClickActivity.this, "" + e,Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }

    private void shareUrlAt(int pos) {
        // Share uses the full imageUrl, while the wallpaper and lock-screen paths use
        // thumbnailUrl.
        String url = GalleryItems.items.get(pos).imageUrl;
        shareUrl(url);
    }


    class PageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Pages more than one width off screen just get full opacity. Inside [-1, 1] the view
            // found by the current item's index is shifted by -position × (pageWidth / 2), with
            // integer halving; for example, position 0.5 on a 1080-wide page gives -270.
            int pageWidth = page.getWidth();
            if (position < -1) {
                page.setAlpha(1);
            } else if (position <= 1) { // [-1, 1]
                if (pager != null) {
                    View imageView = page.findViewById(pager.getCurrentItem());
                    imageView.setTranslationX(-position * (pageWidth / 2));
                }
            } else { // (1, +Infinity]
                page.setAlpha(1);
            }
        }
    }

    private void loadAds() {
        loadAdmobInterstitial();
        loadFacebookInterstitial();
    }

    /**
     * Creates the interstitial for R.string.fbint and starts loading it. After a dismissal it
     * first runs the pending action and then loads the next ad; on an error it only loads again.
     */
    private void loadFacebookInterstitial(){
        fbInterstitial = new InterstitialAd(this,getString(R.string.fbint));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                performAction(pendingPosition,pendingAction);
                fbInterstitial.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fbInterstitial.loadAd();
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
        fbInterstitial.loadAd();
    }

    /**
     * Same pattern with the Google Mobile Ads interstitial for R.string.am_sint. A new request is
     * made after a failed load, after the ad closes and when the user leaves the app from it, and
     * on close the pending action runs after the new request starts.
     */
    private void loadAdmobInterstitial(){
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.am_sint));
        admobInterstitial.loadAd(new AdRequest.Builder().build());
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                admobInterstitial.loadAd(new AdRequest.Builder().build());
                performAction(pendingPosition,pendingAction);
            }

            @Override
            public void onAdLeftApplication() {
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            }

        });
    }

    public class LockscreenTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... positions) {
            publishProgress(10);
            return setLockscreen(positions[0]);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean wasSet) {
            // A false result has already produced an error toast from setLockscreen, so only
            // success is reported here.
            if (wasSet)
                Toast.makeText(ClickActivity.this,"Lockscreen has been set." , Toast.LENGTH_LONG).show();
        }
    }

    /** Loads the page's image off the UI thread, then opens "Set as" with it. */
    public class SetAsTask extends AsyncTask<Integer,Integer,Bitmap> {
        /**
         * Kept from doInBackground so onPostExecute can pass it to setAsBitmap, which names the
         * PNG cache copy after it.
         */
        private String url;

        @Override
        protected Bitmap doInBackground(Integer... positions) {
            url = GalleryItems.items.get(positions[0]).imageUrl;
            return loadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            setAsBitmap(url, bm);
        }
    }

    public class WallpaperTask extends AsyncTask<Integer,Integer,Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Integer... positions) {
            publishProgress(10);
            return setWallpaper(positions[0]);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean wasSet) {
            // Failure was already reported by setWallpaper through runOnUiThread; only success
            // shows a toast here.
            if (wasSet)
                Toast.makeText(ClickActivity.this,"Wallpaper has been set." , Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A 50-high banner for R.string.fbbc, added to the R.id.fbbc container and loaded at once.
        bannerAd = new AdView(this,this.getString(R.string.fbbc), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.fbbc);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        Intent intent = getIntent();
        // Must run before any click listener is attached: the handlers read fbInterstitial and
        // admobInterstitial without null checks.
        loadAds();
        if (GalleryItems.items == null || GalleryItems.items.size() == 0){
            Utils.loadItems(this);
        }

        // Index sent by StartActivity.openDetail; it defaults to 0 when the extra is missing.
        int currentPosition = intent.getIntExtra("currentPosition", 0);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // true makes the pager draw its pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true,new PageTransformer());


        TextView shareTextView = findViewById(R.id.share);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad order is the Facebook interstitial if loaded and not invalidated, then
                // AdMob if loaded, else the action runs directly. When an ad is shown, the action
                // waits for that ad's dismiss or close callback.
                pendingPosition = viewPager.getCurrentItem();
                pendingAction = 0;
                boolean shouldShowAd = Utils.shouldShowAd(ClickActivity.this);
                if (shouldShowAd && fbInterstitial.isAdLoaded() && !fbInterstitial.isAdInvalidated()){
                    fbInterstitial.show();
                }else if(shouldShowAd && admobInterstitial.isLoaded()){
                    admobInterstitial.show();
                }else{
                    performAction(pendingPosition,pendingAction);
                }
            }
        });
        // Only when R.string.ct is not "gif", ignoring case, are the Set as and wallpaper buttons
        // made visible and given listeners.
        if (!getString(R.string.ct).equalsIgnoreCase("gif")) {
            TextView makeProfileTextView = findViewById(R.id.makeProfile);
            TextView makeWPTextView = findViewById(R.id.makeWP);
            makeProfileTextView.setVisibility(View.VISIBLE);
            makeWPTextView.setVisibility(View.VISIBLE);
            makeProfileTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingPosition = viewPager.getCurrentItem();
                    // Code 2 runs Set as through SetAsTask.
                    pendingAction = 2;
                    boolean shouldShowAd = Utils.shouldShowAd(ClickActivity.this);
                    if (shouldShowAd && fbInterstitial.isAdLoaded() && !fbInterstitial.isAdInvalidated()){
                        fbInterstitial.show();
                    }else if(shouldShowAd && admobInterstitial.isLoaded()){
                        admobInterstitial.show();
                    }else{
                        performAction(pendingPosition,pendingAction);
                    }
                }
            });

            makeWPTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingPosition = viewPager.getCurrentItem();
                    // Code 1 sets the home wallpaper through WallpaperTask.
                    pendingAction = 1;
                    boolean shouldShowAd = Utils.shouldShowAd(ClickActivity.this);
                    if (shouldShowAd && fbInterstitial.isAdLoaded() && !fbInterstitial.isAdInvalidated()){
                        fbInterstitial.show();
                    }else if(shouldShowAd && admobInterstitial.isLoaded()){
                        admobInterstitial.show();
                    }else{
                        performAction(pendingPosition,pendingAction);
                    }
                }
            });
            // The lock-screen button needs the FLAG_LOCK setBitmap from API 24, so below N it
            // keeps its layout visibility and gets no listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TextView makeLSTextView = findViewById(R.id.makeLS);
                makeLSTextView.setVisibility(View.VISIBLE);
                makeLSTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pendingPosition = viewPager.getCurrentItem();
                        pendingAction = 3;
                        boolean shouldShowAd = Utils.shouldShowAd(ClickActivity.this);
                        if (shouldShowAd && fbInterstitial.isAdLoaded() && !fbInterstitial.isAdInvalidated()){
                            fbInterstitial.show();
                        }else if(shouldShowAd && admobInterstitial.isLoaded()){
                            admobInterstitial.show();
                        }else{
                            performAction(pendingPosition,pendingAction);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // The action-bar Up button behaves like Back and leaves this screen.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // GalleryItems.items is static, so it is empty again when the process is recreated while
        // this activity is being restored; this refills it.
        if (GalleryItems.items == null || GalleryItems.items.size() == 0){
            Utils.loadItems(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GalleryItems.items == null || GalleryItems.items.size() == 0){
            Utils.loadItems(this);
        }
    }
}
