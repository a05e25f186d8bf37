package com.talrorel.practicatufreestyle.gui.torneos;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;

public class Torneos_Concreto_Activity extends AppCompatActivity
{
    public static Activity activity;
    public static Torneos.Torneo torneo = new Torneos.Torneo();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
