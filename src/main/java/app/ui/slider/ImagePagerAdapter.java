package app.ui.slider;

import android.content.Context;
import android.support.v4.view.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.h.a.e;
import b.h.a.t;
import b.h.a.x;

import com.androidapp.app.thinkxgsm.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends q
{

    private Context context;
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls)
    {
        this.context = context;
        this.imageUrls = imageUrls;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void a(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int d()
    {
        return imageUrls.size();
    }

    @Override
    public Object g(final ViewGroup view, final int position)
    {
        View imageLayout = inflater.inflate(R.layout.adapter_slider_img, view, false);
        final ImageView imageView = imageLayout.findViewById(com.karumi.dexter.R.id.image);

        x requestCreator = t.o(context).j(imageUrls.get(position));
        requestCreator.e(b.h.a.q.OFFLINE);

        requestCreator.f(R.drawable.placeholder);

        // On failure of the offline load, retry without the offline policy
        requestCreator.d(imageView, new e()
        {
            @Override
            public void a()
            {

            }

            // Position and image view are captured, so the retry loads the same URL into this
            // page's view.
            @Override
            public void b()
            {
                x retryRequest = t.o(context).j(imageUrls.get(position));
                retryRequest.f(R.drawable.placeholder);
                retryRequest.c(imageView);
            }
        });

        // The inflated layout is both added to the container and returned as the page key; h and a
        // rely on that same object.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean h(View view, Object object)
    {
        // Each page's key is its own layout, so a view matches only the page it was inflated for.
        return view.equals(object);
    }

}
