package com.example.appescan.Pausas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.Devlyn.MainDevlyn;
import com.example.appescan.R;

/**
 * Short pause screen: after 1000 ms it opens MainDevlyn and finishes.
 */
public class MainPausaGuias extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pausa);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
                startActivity(intent);
                finish();
            }
        },1000);
    }
}
