/*
 * Hosts the main screen: a navigation drawer whose menu swaps fragments into the container, and a
 * toolbar whose menu icon opens and closes the drawer. onCreate fills the drawer header with the
 * user's name and email from SessionManager, then wires navigation and the toolbar. It then picks
 * the first content: with no stored panels it launches AddPanelActivity, otherwise it shows
 * HomeFragment. Every fragment change goes through showFragment, so only one content fragment sits
 * in the container at a time.
 */
package com.app.thinkxgsm;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.TableHelper;

import app.devicehealth.AddRemoveFragment;
import app.devicehealth.DeviceHealthFragment;
import app.devicehealth.DeviceSettingFragment;
import app.devicehealth.HomeFragment;
import app.devicehealth.SupportFragment;
import app.devicehealth.UserInfoFragment;
import app.devicehealth.ZoneStatusFragment;

import app.utils.SessionManager;

import com.androidapp.app.thinkxgsm.R;

public class DrawerActivity extends AppCompatActivity {

    NavigationView navigationView ;
    DrawerLayout drawerLayout;
    TextView userNameView;
    TextView userEmailView;
    View headerView;
    SessionManager session;
    Toolbar toolbar;

    /**
     * Uses the start edge, so in a right-to-left layout it opens and closes the drawer on the
     * right.
     */
    private void toggleDrawer() {
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }
    private void setupNavigation(){
        //Setup Navigation Item Selection
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Each known menu id builds a new fragment instance, so returning to a screen does
                // not keep its earlier state. An unmatched id shows nothing new, yet the drawer
                // still closes and the item is reported as handled.
                switch (menuItem.getItemId()){
                    case R.id.menu_add_remove:
                        showFragment(new AddRemoveFragment());
                        break;
                    case R.id.menu_device_settings:
                        showFragment(new DeviceSettingFragment());
                        break;
                    case R.id.menu_device_status:
                        showFragment(new DeviceHealthFragment());
                        break;
                    case R.id.menu_home:
                        showFragment(new HomeFragment());
                        break;
                    case R.id.menu_support:
                        showFragment(new SupportFragment());
                        break;
                    case R.id.menu_user:
                        showFragment(new UserInfoFragment());
                        break;
                    case R.id.menu_zone:
                        showFragment(new ZoneStatusFragment());
                        break;
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }
    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        TextView backView = toolbar.findViewById(R.id.back);
        ImageView menu = toolbar.findViewById(R.id.menu);
        TextView titleView = toolbar.findViewById(R.id.txtTitle);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               toggleDrawer();
            }
        });


    }
    /**
     * Replaces whatever is in the container without adding to the back stack, so Back leaves the
     * activity instead of stepping through fragments.
     */
    public void showFragment(Fragment f){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, f);
        ft.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        session = new SessionManager(this);
        FrameLayout rl = findViewById(R.id.container);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Header 0 is the first header of the NavigationView, and its layout must contain navUName
        // and navUEmail.
        headerView = navigationView.getHeaderView(0);
        userNameView = headerView.findViewById(R.id.navUName);
        userEmailView = headerView.findViewById(R.id.navUEmail);
        userNameView.setText("Welcome "+session.getUserName());
        userEmailView.setText(session.getUserEmail());
        setupNavigation();
        setupToolbar();


        // The drawer is not finished here, so it stays under AddPanelActivity with no fragment
        // added.
        if( new TableHelper().countPanels(this)== 0){
            startActivity(new Intent(this,AddPanelActivity.class));
        }
        else
        showFragment(new HomeFragment());

    }

}
