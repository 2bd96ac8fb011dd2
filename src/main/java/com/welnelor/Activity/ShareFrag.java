/*
 * Shows four share icons and, on a tap, sends a fixed plain-text message through ACTION_SEND to
 * the matching app. initView binds each icon and routes its clicks to onClick, which maps the
 * tapped view to an app package and builds the intent.
 */
package com.welnelor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnelor.MarathonEnergy.R;

public class ShareFrag extends Fragment implements View.OnClickListener {
    private ImageView ivFacebook, ivTwitter, ivGooglePlus, ivWhatsapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.share));
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivFacebook = (ImageView) view.findViewById(R.id.iv_fb);
        ivTwitter = (ImageView) view.findViewById(R.id.iv_twitter);
        ivGooglePlus = (ImageView) view.findViewById(R.id.iv_g_plus);
        ivWhatsapp = (ImageView) view.findViewById(R.id.iv_whats_app);

        ivFacebook.setOnClickListener(this);
        ivWhatsapp.setOnClickListener(this);
        ivGooglePlus.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view other than the four icons, so such clicks send nothing.
        String app = null;
        if(v.getId() == R.id.iv_fb){
            app = "com.facebook.katana";
        }else if(v.getId() == R.id.iv_twitter){
            app = "com.twitter.android";
        }else if(v.getId() == R.id.iv_g_plus){
            app = "com.google.android.apps.plus";
        }else if(v.getId() == R.id.iv_whats_app){
            app = "com.whatsapp";
        }
        if (app != null) {
            Intent sendIntent = new Intent();
            // Setting the package sends the intent only to that app instead of offering a chooser
            // among all apps that can share text.
            sendIntent.setPackage(app);
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is fixed here and is the same whichever app is chosen.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }
}
