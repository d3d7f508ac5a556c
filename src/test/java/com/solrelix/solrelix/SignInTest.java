/*
 * Drives LoginActivity through Robolectric against the StandInServer's accounts. A correct user
 * and password finish the sign-in screen and start MainActivity, whose drawer header shows the
 * stored cashier and shop. The drawer's logout finishes MainActivity, starts LoginActivity and
 * empties shop_info. Each test starts from signedOut, and restoreLoggedKey runs after it.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static com.solrelix.solrelix.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.solrelix.solrelix.DataStructure.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in on the launcher against the stand-in's users, and logging out from the drawer.
 */
@RunWith(StandInRunner.class)
public class SignInTest {

    @Before
    public void signedOut() throws Exception {
        // signedIn resets the server, the request queue, the Bluetooth sockets and the camera
        // grant, but it also writes shop_info, so that entry is wiped on the next line.
        TestSupport.signedIn();
        // commit rather than apply, so the preferences are already empty when the launch in each
        // test reads them.
        TestSupport.app().getSharedPreferences("shop_info", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** MainActivity.logout renames the stored flag's key (DatabaseHelper.LOGGED) for the whole process. */
    @After
    public void restoreLoggedKey() throws Exception {
        TestSupport.setStatic(DatabaseHelper.class, "LOGGED", "logged");
    }

    /**
     * setup runs create, start and resume, so a sign-in screen that finds a signed-in cashier is
     * already finishing when this returns.
     */
    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.usuario)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // click idles the main looper only once, and the server's answer arrives later, so callers
        // wait for its effects with TestSupport.waitUntil.
        click(login, R.id.login_button);
    }

    @Test
    public void signInOpensTheShopAndLogoutReturnsToTheSignInScreen() throws Exception {
        LoginActivity login = launch();
        signIn(login, "maria", "aromos1");
        // isFinishing turns true only once the answer has come back and LoginActivity has moved
        // on.
        TestSupport.waitUntil("the sign-in", login::isFinishing);

        // MainActivity is built with the very intent LoginActivity started, after started() has
        // checked its target class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.started(login, MainActivity.class)).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("María González", textOf(header, R.id.nav_header_title));
        assertEquals("Almacén Los Aromos", textOf(header, R.id.nav_header_subtitle));

        LoginActivity again = launch();
        assertTrue("a signed-in cashier skips the sign-in screen", again.isFinishing());
        // Checks that the skip leads to MainActivity, not merely that the sign-in screen closed.
        TestSupport.started(again, MainActivity.class);

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the listener directly instead of tapping the drawer, and idling the looper then
        // runs what logout posted.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        TestSupport.started(main, LoginActivity.class);
        assertTrue("shop data cleared", TestSupport.app().getSharedPreferences("shop_info", Context.MODE_PRIVATE).getAll().isEmpty());

        // The next start of the app (a new process reads the flag under its own key) asks again.
        restoreLoggedKey();
        LoginActivity next = launch();
        assertFalse(next.isFinishing());
        assertTrue(next.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void emptyOrRefusedSignInSaysSoAndStays() throws Exception {
        LoginActivity login = launch();
        signIn(login, "maria", "");
        assertEquals("Ingrese usuario y contraseña", ShadowToast.getTextOfLatestToast());
        assertTrue("nothing sent: the button is not waiting for an answer", login.findViewById(R.id.login_button).isEnabled());

        signIn(login, "maria", "aromos2");
        // A wrong password does reach the server, so this polls for the refusal toast instead of
        // reading it at once.
        TestSupport.waitUntil("the refusal", () -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertFalse(login.isFinishing());
        // nextScreen skips intents without a component, such as permission requests, so null means
        // no screen was started.
        assertNull(TestSupport.nextScreen(login));
        assertTrue(TestSupport.app().getSharedPreferences("shop_info", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
