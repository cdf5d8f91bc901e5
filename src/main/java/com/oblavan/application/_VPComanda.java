/*
 * Order screen split into pages: a ViewPager whose first page is an _FComanda fragment and whose
 * other pages are _FPortata fragments, one per course type from EPortata. tipiPortate and
 * num_pagine are static so the static pager adapter can read them, and onCreate must fill both
 * before setAdapter. The table number and cover count come from the launching Intent's NumTavolo
 * and Coperto extras.
 */
package com.oblavan.application;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class _VPComanda extends FragmentActivity {

	TextView txtTitle;
	TextView addPortata;
	Button btnBack,btnUpload,btnRefresh;
	LinearLayout topBar, bottomBar;
    private static int num_pagine;
    
    private ViewPager mViewPager;
	static ArrayList<String[]> tipiPortate;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vordine);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Comanda");
		btnBack = (Button)findViewById(R.id.btnBack);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setVisibility(View.GONE);
		Button btnUpload = new Button(this);
		btnUpload.setBackgroundResource(R.drawable.upload_ico);
		topBar = (LinearLayout)findViewById(R.id.topBar);
		topBar.addView(btnUpload, 1);
		
		//carico l'array con tutti i fragment della comanda
		tipiPortate = new EPortata(this).getTipoPortata();
		//la prima pagina è la comanda
		String[] com1 = {"COMANDA","-1"};
		// Inserting the COMANDA row at 0 shifts every type up by one. Page indexes then match
		// tipiPortate indexes, so getPageTitle can read [0] for every page.
		tipiPortate.add(0, com1);
		
		num_pagine = tipiPortate.size(); //conto i fragment che devo mettere
		
		Intent i = getIntent(); //prendo l'intent di avvio
		TextView txtNumTavolo = new TextView(this);
		txtNumTavolo.setTextSize(18);
		txtNumTavolo.setTypeface(null, Typeface.BOLD);
		txtNumTavolo.setText("Tavolo n° "+i.getStringExtra("NumTavolo"));
		TextView txtCoperto = new TextView(this);
		txtCoperto.setText("Coperti "+i.getStringExtra("Coperto"));
		txtCoperto.setTypeface(null, Typeface.BOLD);
		txtCoperto.setTextSize(18);
		bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
		bottomBar.addView(txtNumTavolo, 0);
		bottomBar.addView(txtCoperto, 1);
        
		mViewPager = (ViewPager)findViewById(R.id.pagerPortate);
        mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // num_pagine and tipiPortate are already set above, which getCount and getItem rely on
        // once the adapter is attached.
        mViewPager.setAdapter(mMyFragmentPagerAdapter); //setto l'adapter per le viewpager
        
        //update per il cambio del viewpager
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            	// Asks the pager to recheck its items on every page change.
            	mMyFragmentPagerAdapter.notifyDataSetChanged();
                return;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                return;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                return;
            }

        });
	}

	private static class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
        	// Page 0 gets _FComanda; page n gets _FPortata for the type id in
        	// tipiPortate.get(n)[1]. For example, page 2 shows the second type EPortata returned.
        	return index==0?_FComanda.newInstance("My Message " + index):_FPortata.newInstance(tipiPortate.get(index)[1]);
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
        	((ViewPager) container).removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return tipiPortate.get(position)[0];
        }

        @Override
        public int getCount() {
            // Fixed when onCreate runs; later changes to tipiPortate are not reflected here.
            return num_pagine;
        }
        
        @Override
        public Parcelable saveState() {
		    // Returning null means the adapter saves no state with the pager.
		    return null;
		}
    }
}
