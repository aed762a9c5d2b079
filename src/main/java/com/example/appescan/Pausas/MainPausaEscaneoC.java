package com.example.appescan.Pausas;

import com.example.appescan.Otros.MainOtros;

/**
 * Short pause screen that then opens MainOtros.
 */
public class MainPausaEscaneoC extends MainPausa {
    {
        siguiente = MainOtros.class;
    }
}
