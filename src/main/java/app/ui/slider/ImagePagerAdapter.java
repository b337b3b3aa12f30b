/*
 * Pager adapter that shows one image page for each URL in a list. Each page inflates the slider
 * layout and starts a Picasso load into its ImageView, showing a placeholder while it loads. The
 * first load is restricted to Picasso's cache, and only its error callback starts a second, normal
 * load. The page count and every load read the same list passed to the constructor.
 */
package app.ui.slider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.androidapp.app.thinkxgsm.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter
{

    private Context context;
    /**
     * The constructor stores the caller's list reference, so getCount and every load use that list
     * as it is at the time of the call.
     */
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls)
    {
        this.context = context;
        this.imageUrls = imageUrls;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        View imageLayout = inflater.inflate(R.layout.adapter_slider_img, container, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image);

        RequestCreator requestCreator = Picasso.with(context).load(imageUrls.get(position));
        // OFFLINE lets Picasso answer only from its cache, so an image that was never cached ends
        // in onError instead of a download.
        requestCreator.networkPolicy(NetworkPolicy.OFFLINE);

        requestCreator.placeholder(R.drawable.placeholder);

        // On failure of the offline load, retry without the offline policy
        requestCreator.into(imageView, new Callback()
        {
            // Nothing more is needed once the cached image is shown.
            @Override
            public void onSuccess()
            {

            }

            @Override
            public void onError()
            {
                // This request keeps the default network policy, so it may download the image, and
                // no callback is given, so its outcome is not handled.
                RequestCreator retryRequest = Picasso.with(context).load(imageUrls.get(position));
                retryRequest.placeholder(R.drawable.placeholder);
                retryRequest.into(imageView);
            }
        });

        // The inflated layout is both added to the container and returned as the page key;
        // isViewFromObject and destroyItem rely on that same object.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page key is the page's view itself, so this comparison matches a view only to the
        // object made for it in instantiateItem.
        return view.equals(object);
    }

}
