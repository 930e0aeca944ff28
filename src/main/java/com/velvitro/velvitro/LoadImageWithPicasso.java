/*
 * Wraps Picasso loads that put a remote image into an ImageView within fixed maximum sizes.
 * Several methods first load with NetworkPolicy.NO_CACHE to force a fresh download, then start a
 * second, cacheable load of the same URL from a callback, so an earlier copy can still be served
 * when the network fails. The other methods make a single load with a fallback drawable for errors
 * and, in some, while loading. The class holds no state, so one instance can serve every call.
 */
package com.velvitro.velvitro;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class LoadImageWithPicasso {

    public  void setSmallImage(final Context context, final ImageView image, final String url){


        // The first pass skips the disk cache. onlyScaleDown leaves images smaller than 90x90 at
        // their size, and centerInside keeps the aspect ratio, so 400x200 becomes 90x45.
        Picasso.with(context)
                .load(url)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .resize(90, 90).onlyScaleDown()
                .centerInside()
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.v("Picasso", "Fetch online " + url);

                        // After a fresh download, the same request runs again without NO_CACHE, so
                        // Picasso can answer it from its caches.
                        Picasso.with(context)
                                .load(url)
                                .resize(90, 90).onlyScaleDown()
                                .centerInside().into(image, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.v("Picasso", "Fetch on cache " + url);

                            }

                            @Override
                            public void onError() {
                                Log.v("Picasso", "Could not fetch image " + url);

                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // When the fresh download fails, the cacheable request may still find an
                        // earlier copy; the log then shows which path ended.
                        Picasso.with(context)
                                .load(url)
                                .resize(90, 90).onlyScaleDown()
                                .centerInside()
                                .into(image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.v("Picasso", "Fetch on cache " + url);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.v("Picasso", "Could not fetch image " + url);

                                    }
                                });
                    }
                });
    }

    public void setImagewithResize(final Context context, final ImageView image, final String url, int resize){


        // resize sets both the maximum width and height. The error drawable also serves as the
        // placeholder, so a failed load looks the same as one in progress.
        Picasso.with(context)
                .load(url)
                .resize(resize,resize)
                .onlyScaleDown()
                .centerInside()
                .error(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .placeholder(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .into(image);
    }


    public void setImageArtisteRecyclerView(final Context context, final ImageView image, final String url){


        // Same as setImagewithResize with the size fixed at 300.
        Picasso.with(context)
                .load(url)
                .resize(300,300)
                .onlyScaleDown()
                .centerInside()
                .error(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .placeholder(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .into(image);
    }


    public void setImageCoverArtist(final Context context, final ImageView image, final String url){


        // fit() waits until the view is laid out and uses its size, and centerCrop fills the view
        // by cropping the overflow.
        Picasso.with(context)
                .load(url)
                .fit()
                .centerCrop()
                .error(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .placeholder(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .into(image);
    }




    public  void setImage150(final Context context, final ImageView image, final String url){


        // Capped at 150x150, with an error drawable but no placeholder.
        Picasso.with(context)
                .load(url)
                .resize(150, 150).onlyScaleDown()
                .centerInside()
                .error(context.getResources().getDrawable(R.drawable.cover_artist_error))
                .into(image);
    }

    public  void setImageDj(final Context context, final ImageView image, final String url){


        // Success needs nothing more; only a failed fresh download retries through the normal
        // cache path.
        Picasso.with(context)
                .load(url)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .resize(500, 500).onlyScaleDown()
                .centerInside()
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(context)
                                .load(url)
                                .resize(500, 500).onlyScaleDown()
                                .centerInside()
                                .into(image);
                    }
                });
    }

    public  void setImageHD(final Context context, final ImageView image, final String url){


        // The first pass bypasses both the disk and memory caches, so the image is fetched anew
        // each time.
        Picasso.with(context)
                .load(url)
                .resize(1500, 1500).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)

                .onlyScaleDown()
                .centerInside()
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {

                        // After success, a second cacheable load of the same image runs, the same
                        // pattern setSmallImage uses.
                        Picasso.with(context)
                                .load(url)
                                .resize(1500, 1500).onlyScaleDown()
                                .centerInside()
                                .into(image);

                    }

                    @Override
                    public void onError() {
                        // On failure the cacheable load is tried, and if that fails too, only a
                        // log line remains.
                        Picasso.with(context)
                                .load(url)
                                .resize(1500, 1500)
                                .onlyScaleDown()
                                .centerInside()
                                .into(image, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        Log.v("Picasso", "Could not fetch image " + url);

                                    }
                                });
                    }
                });
    }

}
