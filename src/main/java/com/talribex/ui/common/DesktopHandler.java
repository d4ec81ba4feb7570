/*
 * Bridges the platform's About, Preferences and Quit menu events to the single main frame, which
 * is fetched afresh on every event.
 */
package com.talribex.ui.common;

import com.talribex.ui.MainFrame;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

public class DesktopHandler implements AboutHandler, QuitHandler, PreferencesHandler
{

    @Override
    public void handleAbout(AboutEvent e)
    {
        MainFrame.getInstance().about();
    }

    @Override
    public void handlePreferences(PreferencesEvent e)
    {
        MainFrame.getInstance().settings();
    }

    @Override
    public void handleQuitRequestWith(QuitEvent e, QuitResponse response)
    {
        // The frame decides whether exit proceeds; the response must then be either performed or
        // cancelled so the platform's quit request is answered.
        boolean quit = MainFrame.getInstance().wantToExit();
        if (quit)
        {
            response.performQuit();
        }
        else
        {
            response.cancelQuit();
        }
    }
}
