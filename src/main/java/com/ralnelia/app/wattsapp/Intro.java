/*
 * Entry screen that sends a user the session manager reports as logged in straight to
 * MainActivity, and otherwise shows fixed introductory text with a Continue button leading to
 * About. Ads are set up in onResume: a banner from the layout and an interstitial that
 * displayInterstitial can show once it has loaded. onCreate runs before onResume, so the layout
 * holding the banner view exists by the time ads are requested.
 */
package com.ralnelia.app.wattsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnelia.app.wattsapp.Helper.UserSessionManager;
import com.valvovia.app.watts.MainActivity;

public class Intro extends AppCompatActivity {

    Button cont ;
    TextView detail;
    private InterstitialAd interstitial;
    UserSessionManager session;

    @Override
    protected void onResume() {
        // A fresh interstitial is created on every resume, so any earlier instance and its loaded
        // ad are dropped; one AdRequest serves both the banner and the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitital));
        AdView mAdView = (AdView) findViewById(R.id.game_ads);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });
        super.onResume();

    }

    public void displayInterstitial() {
        // Shows the ad only if loading has already finished; otherwise it returns at once without
        // waiting or retrying.
        if (interstitial.isLoaded()) {
            interstitial.show();
            return;
        } else {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        cont=(Button)findViewById(R.id.bt_continue);
        detail=(TextView)findViewById(R.id.tv_detail);
        session=new UserSessionManager(getApplicationContext());
        // CLEAR_TOP with NEW_TASK plus finish keeps this screen out of the back stack; the rest of
        // onCreate still runs afterwards, and an exception from starting the activity is only
        // logged.
        if(session.isUserLoggedIn()){
            try {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }catch (Exception e){
                Log.e("Login ex: " ,e.toString());
            }
        }
        detail.setText("Congregating and celebrating the ‘Watts’ namesake from around the world!\n" +
                "\n" +
                "Is your surname Watts?  \n" +
                "\n" +
                "Was it perhaps your maiden name?  \n" +
                "\n" +
                "WattsApp is a new membership and social networking hub to unite everyone globally sharing this delightful surname!\n" +
                "\n" +
                "Finally, a resource which socially unifies everyone of a certain second (or even first) name to get together and discuss their common patronymic.   \n" +
                "\n" +
                "May there be many more like this, banding together interesting names everywhere!");

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intro.this, About.class);
                startActivity(intent);
            }
        });
    }
}
