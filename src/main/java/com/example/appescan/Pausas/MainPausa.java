package com.example.appescan.Pausas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.MainActivity;
import com.example.appescan.R;

/**
 * Short pause screen: after 1000 ms it opens the next screen, MainActivity here, and finishes.
 * The other pause screens extend it with their own next screen.
 */
public class MainPausa extends AppCompatActivity {

    protected Class<?> siguiente = MainActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pausa);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), siguiente);
                startActivity(intent);
                finish();
            }
        },1000);
    }
}
