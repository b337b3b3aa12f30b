/*
 * Runs the first-launch walkthrough: a pager of three welcome slides with a row of dots and a
 * NEXT/START button, gated by a terms checkbox on the last slide. onCreate registers a
 * connectivity receiver first and sends users who are not logged in straight to registration.
 * pageListener keeps the dots and the button label in step with the pager. SlidePagerAdapter
 * inflates the slides and records the checkbox state in agreed, which the button handler reads
 * before leaving for RegistrationActivity. The dots, the adapter and the button all size
 * themselves from slideLayouts, so its length sets the page count everywhere.
 */
package com.app.thinkxgsm;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.utils.SessionManager;

import com.androidapp.app.thinkxgsm.R;
import com.app.customviews.CustomViewpager;

public class MainActivity extends AppCompatActivity {
    private CustomViewpager viewPager;
    private SlidePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] slideLayouts;
    private Button nextButton;
    private SessionManager session;
    private boolean agreed = false;

    private BroadcastReceiver  receiver = null;
    /**
     * Rebuilds all dots on each call instead of recoloring the existing ones. Both color arrays
     * are indexed by page position, so each needs at least as many entries as there are slides. On
     * page 1, every dot takes inactive color 1 and dot 1 then takes active color 1.
     */
    private void updateDots(int position){
        //here we will change text color of the dots
        dotViews = new TextView[slideLayouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();

        for(int i=0;i<dotViews.length;i++){
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(colorsInactive[position]);

            dotsLayout.addView(dotViews[i]);
        }
        // With no slides the loop adds nothing and this step is skipped.
        if(dotViews.length >0){
            dotViews[position].setTextColor(colorsActive[position]);
        }

    }

    //OnPageChangeListener tracks the currently displayed slide
    //so that the colors of the dots and the NEXT button text follow it
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            updateDots(i);
            // On the last of the three slides (index 2) the button reads START; on any other slide
            // it reads NEXT.
            if(i == slideLayouts.length - 1) nextButton.setText(getString(R.string.start));
            else nextButton.setText(getString(R.string.next));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void setStatusBarTransparent(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Adds the offset to the current page index with no bounds check; callers compare the result
     * against the slide count.
     */
    private int getItemIndex(int offset){
        int current = viewPager.getCurrentItem();
        return current+offset;
    }
    /**
     * Marks the session as not logged in before opening RegistrationActivity, and finishes so Back
     * does not return to the walkthrough.
     */
    private void openRegistration(){
        session.setLoggedIn(false);
        startActivity(new Intent(this,RegistrationActivity.class));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is created and registered before super.onCreate, so the connectivity check
        // also runs for users who are about to be sent to registration.
        receiver = new MyReceiver();

        registerNetworkReceiver();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);

        // finish() does not stop onCreate, so it returns here after openRegistration.
        if(!session.isLoggedIn()){
            openRegistration();
            return;
        }
        // Lets the layout draw behind the status bar; the transparent status bar set below applies
        // on the same API levels.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            View  decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_main);
        viewPager = (CustomViewpager) findViewById(R.id.viewPager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        nextButton = (Button) findViewById(R.id.btn_next);

        //add slide layout
        slideLayouts = new int[]{
                R.layout.slide_welcome_1, R.layout.slide_welcome_2, R.layout.slide_welcome_3
        };
        // Must follow the slideLayouts assignment, because it sizes the dots from that array.
        updateDots(0);
        setStatusBarTransparent();
        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Listener registration goes through the pager's addOnPageChangeListener.
        viewPager.addOnPageChangeListener(pageListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //checking for last page
                //if last page open registration activity
                int item = getItemIndex(1);
                // With three slides, a tap on page 0 or 1 gives item 1 or 2 and just moves
                // forward. On page 2, item is 3, equal to the slide count, which is the only point
                // where leaving is allowed. item can never exceed the count, since the current
                // page is at most the last index.
                if(item<=slideLayouts.length){
                    if (item==slideLayouts.length){
                        // Leaving needs the terms box checked. Otherwise the button shakes, a
                        // toast explains why, and the pager stays on the last slide.
                        if(agreed){
                        viewPager.setCurrentItem(item);
                        openRegistration();
                        }
                        else {
                            // Shakes the button sideways through ten translation keyframes over
                            // 100 ms, ending back at 0.
                            ObjectAnimator.ofFloat(nextButton, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(100).start();
                            Toast.makeText(MainActivity.this,getResources().getString(R.string.agreetoast),Toast.LENGTH_LONG).show();
                        }
                    }
                    //move to next screen
                    else { viewPager.setCurrentItem(item); }
                }

            }
        });
    }

    /**
     * Inflates one view per slide and returns the view itself as the page key, which is why
     * isViewFromObject can compare by identity.
     */
    public class SlidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position],container,false);
            container.addView(view);
            // Index 2 is the third slide layout, the only one expected to contain checkboxTerms.
            if(position == 2){
                final AppCompatCheckBox acb = (AppCompatCheckBox) view.findViewById(R.id.checkboxTerms);
                acb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Writes straight to the activity field read by the NEXT/START handler.
                        agreed = b;
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
    public void  registerNetworkReceiver() {

        // Listens for the platform connectivity-change broadcast, which MyReceiver handles.
        registerReceiver(receiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }
}
