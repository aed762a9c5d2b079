/*
 * Does navigation only: back returns to the MainDevlyn menu, and the sync button hands off to the
 * upload pause screen.
 */
package com.example.appescan.Devlyn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.Pausas.MainPausaSincro;
import com.example.appescan.R;

/**
 * Sync screen: its button starts MainPausaSincro, which uploads the pending rows and comes back
 * here.
 */
public class MainSincronizar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sincronizar);
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes this screen; starting MainDevlyn afterwards makes back
        // land on the menu.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }

    /**
     * Public with a View parameter, the shape a layout onClick handler needs. Finishing keeps this
     * screen off the back stack.
     */
    public void IniciarSincronizacion(View view) {
        Intent intent = new Intent(getApplicationContext(), MainPausaSincro.class);
        startActivity(intent);
        finish();
    }
}
