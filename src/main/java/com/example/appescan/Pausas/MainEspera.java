package com.example.appescan.Pausas;

import com.example.appescan.Devlyn.MainTranspasos;

/**
 * Short pause screen that then opens MainTranspasos.
 */
public class MainEspera extends MainPausa {
    {
        siguiente = MainTranspasos.class;
    }
}
