/*
 * Offers two kinds of transfer. One handler opens MainEspera directly, the other asks through a
 * warning dialog whether to send or receive along a route. Each choice starts the next screen and
 * finishes this one.
 */
package com.example.appescan.Devlyn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.appescan.Pausas.MainEspera;
import com.example.appescan.R;

public class MainTraspasosSeleccion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_traspasos_seleccion);
    }


    public void TraspasosContenedor(View view) {
        Intent intent = new Intent(getApplicationContext(), MainEspera.class);
        startActivity(intent);
        finish();
    }

    public void TraspasosRuta(View view) {
        // Confirm "ENVIAR!" opens MainTraspasoRuta, and the cancel button "RECIBIR!" opens
        // MainRecibirTraspaso, so the cancel button serves as a second action rather than a
        // dismissal.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Porfavor")
                .setContentText("Selcecciona la accion")
                .setConfirmText("ENVIAR!")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(getApplicationContext(), MainTraspasoRuta.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setCancelButton( "RECIBIR!", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(getApplicationContext(), MainRecibirTraspaso.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }
}
