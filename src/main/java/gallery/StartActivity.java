/*
 * Shows the gallery as a two-column RecyclerView grid and opens ClickActivity at the tapped item's
 * index. onItemClick saves the index in pendingPosition, then shows a loaded interstitial or opens
 * the detail screen at once; the dismiss and close callbacks of both interstitials call openDetail
 * with that saved index. onCreate must call loadAds before any click arrives, because onItemClick
 * reads both interstitial fields without null checks. GalleryItems.items is reloaded through
 * Utils.loadItems in onCreate, onRestart and onResume when it is null or empty.
 */
package gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.aj.developer.rakshabandhan.gif.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class StartActivity extends AppCompatActivity implements GalleryAdapter.OnItemClickListener {

    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    GalleryAdapter adapter;
    private AdView bannerAd;
    private int pendingPosition;

    /**
     * ClickActivity reads the currentPosition extra to open its pager at this same item.
     */
    private void openDetail(int pos){
        Intent intent = new Intent(StartActivity.this,ClickActivity.class);
        intent.putExtra("currentPosition",pos);
        startActivity(intent);
    }

    private void loadAds() {
        loadAdmobInterstitial();
        loadFacebookInterstitial();
    }

    private void loadFacebookInterstitial(){
        fbInterstitial = new InterstitialAd(this,getString(R.string.fbint));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The detail screen opens only once the ad is gone, and then the next ad starts
                // loading.
                openDetail(pendingPosition);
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

    private void loadAdmobInterstitial(){
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        // This screen's AdMob unit comes from R.string.am_cint. A new request follows a failed
        // load, a close and leaving the app through the ad.
        admobInterstitial.setAdUnitId(getString(R.string.am_cint));
        admobInterstitial.loadAd(new AdRequest.Builder().build());

        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                admobInterstitial.loadAd(new AdRequest.Builder().build());
                openDetail(pendingPosition);
            }

            @Override
            public void onAdLeftApplication() {
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            }

        });
    }
    @Override
    public void onItemClick(View view, int position) {
        pendingPosition = position;
        boolean shouldShowAd = Utils.shouldShowAd(this);
        // The Facebook interstitial is tried first if it is loaded and not invalidated, then AdMob
        // if it is loaded. Otherwise the detail screen opens at once.
        if (shouldShowAd && fbInterstitial.isAdLoaded() && !fbInterstitial.isAdInvalidated()){
                fbInterstitial.show();
        }else if(shouldShowAd &&admobInterstitial.isLoaded()){
            admobInterstitial.show();
        }else{
            openDetail(pendingPosition);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        Toolbar myToolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(myToolbar);
        setTitle(getString(R.string.name));
        loadAds();

        if (GalleryItems.items == null || GalleryItems.items.size() == 0){
            Utils.loadItems(this);
        }

        final RecyclerView recyclerView = findViewById(R.id.rv_grid);
        final GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every adInterval-th cell spans both columns; for example, with adInterval 5 the
                // cells at positions 4, 9 and 14 fill a whole row.
                if ((position +1 )% Utils.adInterval == 0){
                    return 2;
                }else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(10));
        adapter = new GalleryAdapter(this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        bannerAd = new AdView(this,this.getString(R.string.fbbc), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.fbbc);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.about){
            // Opens the address in R.string.privacy with whatever app handles ACTION_VIEW.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.privacy)));
            startActivity(i);
            return true;
        }
        else if (id == R.id.share) {
            // Shares a fixed text as text/plain; unlike the image share in ClickActivity, no
            // chooser is built.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey Checkout this app https://play.google.com/store/apps/details?id=com.example.gallery");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // GalleryItems.items is static and empty after the process is recreated, so returning to
        // this screen refills it.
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
