/*
 * Logs in through the harness's login() and checks that the main activity's bottom navigation view
 * holds exactly five menu items.
 */
package com.daltano.pe;

import static org.junit.Assert.assertEquals;

import com.daltano.pe.support.widget.BottomNavigationViewEx;

import org.junit.Test;

public class StartTest extends Harness {

    @Test
    public void passwordLoginFromTheLauncherOpensTheFiveTabs() {
        MainActivity main = login();
        BottomNavigationViewEx nav = main.findViewById(R.id.bnve);
        assertEquals(5, nav.getMenu().size());
    }
}
