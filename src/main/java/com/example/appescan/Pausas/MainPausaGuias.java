package com.example.appescan.Pausas;

import com.example.appescan.Devlyn.MainDevlyn;

/**
 * Short pause screen that then opens MainDevlyn.
 */
public class MainPausaGuias extends MainPausa {
    {
        siguiente = MainDevlyn.class;
    }
}
