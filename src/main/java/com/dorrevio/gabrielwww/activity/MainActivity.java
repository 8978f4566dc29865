/*
 * Hosts one DealerTopTenParts fragment in the content view and passes it the dealerID extra.
 */
package com.dorrevio.gabrielwww.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrevio.gabrielwww.fragment.DealerTopTenParts;

/** Shows the top parts screen for the dealer ID in the Intent extra "dealerID". */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DealerTopTenParts.newInstance(getIntent().getStringExtra("dealerID")))
                    .commit();
        }
    }
}
