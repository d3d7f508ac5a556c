/*
 * Checks that an image picked on the QR menu screen is stored and later shown by the QR payment
 * dialog, and that the support screen shows the shop's data and writes to support. Each test
 * starts signed in on the main screen with its contract check passed. openFromDrawer switches
 * fragments by tag. pickMenuImage writes a one-colour PNG, serves it behind a content Uri and
 * answers the screen's picker with that Uri. assertShows then recognises the image wherever it
 * appears by its size and colour. Native graphics mode gives decoded bitmaps real pixels, which
 * that colour check needs.
 */
package com.solrelix.solrelix;

import static com.solrelix.solrelix.TestSupport.click;
import static com.solrelix.solrelix.TestSupport.textOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import com.solrelix.solrelix.DataStructure.PagoCashDBSQLite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The QR menu image picked in MenuQRFragment, kept in the menuqr table and shown by the QR payment
 * dialog; and the support screen, both opened from the drawer.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuQrAndSupportTest {
    /**
     * The one colour of the picked image; finding it in a shown bitmap proves that bitmap came
     * from the picked file.
     */
    private static final int MENU_COLOR = Color.rgb(200, 30, 90);
    private MainActivity activity;

    @Before
    public void openMainScreen() throws Exception {
        TestSupport.signedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test starts with the main fragment's contract check already passed.
        TestSupport.passContractCheck(activity.getSupportFragmentManager().findFragmentByTag("MAIN"));
    }

    private View openFromDrawer(int item, String tag) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The activity's navigation listener is called directly with the menu item.
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        // Running the main looper commits the fragment transaction before the lookup by tag.
        ShadowLooper.idleMainLooper();
        // Returns the fragment's root view; a tag that was not added would fail here with a
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * A real 12x8 PNG in one colour, written to the app's files, picked as the shop's QR image in
     * the "Menú QR" screen. The picker answers, as pickers do, with a content Uri whose bytes are
     * that file's. (A file:// Uri would be read through a ParcelFileDescriptor, whose close needs
     * --add-opens java.base/java.io on this JDK, which the build does not pass.)
     */
    private Uri pickMenuImage() throws Exception {
        File png = new File(activity.getFilesDir(), "menu.png");
        // 12 x 8 pixels, filled pixel by pixel with MENU_COLOR.
        BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, MENU_COLOR);
            }
        }
        // ImageIO.write returns false when it has no PNG writer, so the file is known to exist
        // after this line.
        assertTrue(ImageIO.write(image, "png", png));
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1001");
        // The supplier opens a new stream on each read. FileNotFoundException is wrapped because
        // the supplier cannot throw a checked exception.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(png);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });

        View screen = openFromDrawer(R.id.navqr, "MENUQR");
        click(screen, R.id.elegir_qr);
        // The screen's button starts an image picker, captured here rather than run.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picker's result is delivered by hand with the content Uri as its data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        // The screen shows the picked image at once.
        assertShows(uri.toString(), ((ImageView) screen.findViewById(R.id.imagen_qr)).getDrawable());
        return uri;
    }

    private static void assertShows(String what, Drawable drawable) {
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(what, 12, shown.getWidth());
        assertEquals(what, 8, shown.getHeight());
        // (5, 4) lies inside the 12 x 8 image, so it holds MENU_COLOR.
        assertEquals(what, MENU_COLOR, shown.getPixel(5, 4));
    }

    /** Rings up $1,000 and opens the QR app payment dialog. */
    private ImageView qrPaymentImage() {
        // Keys 1 and 000 ring up $1,000 before it is entered and sent.
        click(activity, R.id.button_1);
        click(activity, R.id.button_000);
        click(activity, R.id.button_enter);
        click(activity, R.id.button_send);
        Dialog pay = TestSupport.shown(TestSupport.dialog(activity, "PAY"));
        click(pay.getWindow().getDecorView(), R.id.app_pay_button);
        // The app payment button replaces the payment dialog with the QR dialog, found by the tag
        // "APP_PAY".
        Dialog qr = TestSupport.shown(TestSupport.dialog(activity, "APP_PAY"));
        assertTrue(qr.isShowing());
        return qr.findViewById(R.id.qr_imageView);
    }

    @Test
    public void pickedMenuImageIsStoredAndShownForQrPayment() throws Exception {
        Uri uri = pickMenuImage();
        // Opens the app's database by the same name and version as the app, to read what the
        // screen saved.
        SQLiteDatabase db = new PagoCashDBSQLite(activity, "bdpagocash", null, 1).getReadableDatabase();
        try (Cursor rows = db.rawQuery("select image from menuqr", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // The table keeps the Uri string, not the image bytes, so the image is read again from
            // the Uri whenever it is shown.
            assertEquals(uri.toString(), rows.getString(0));
        }

        openFromDrawer(R.id.nav_main, "MAIN");
        // Returning to the main screen makes a new MAIN fragment, whose contract check has to be
        // passed again.
        TestSupport.passContractCheck(activity.getSupportFragmentManager().findFragmentByTag("MAIN"));
        // With read permission granted, the dialog loads the stored image from its Uri.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertShows("the QR payment dialog", qrPaymentImage().getDrawable());
    }

    @Test
    public void withoutReadPermissionTheQrDialogOpensWithThePlaceholder() throws Exception {
        pickMenuImage();
        openFromDrawer(R.id.nav_main, "MAIN");
        TestSupport.passContractCheck(activity.getSupportFragmentManager().findFragmentByTag("MAIN"));
        // Read permission is denied this time, so the stored Uri is not read.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Bitmap shown = ((BitmapDrawable) qrPaymentImage().getDrawable()).getBitmap();
        // The shown bitmap matches the app's qr_code drawable pixel for pixel.
        assertTrue("the placeholder", shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.qr_code)));
        assertEquals("Este permiso le permite ver el QR configurado", ShadowToast.getTextOfLatestToast());
        // The dialog also asks for the denied permission.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void supportShowsTheShopAndWritesToSupportWithItsRut() throws Exception {
        View screen = openFromDrawer(R.id.nav_suppport, "SUPPORT");
        String data = textOf(screen, R.id.datos_comercio);
        // The shop data block shows the shop's RUT, name of contact and address.
        assertTrue(data, data.contains(TestSupport.SHOP_RUT));
        assertTrue(data, data.contains("María González"));
        assertTrue(data, data.contains("Av. Providencia 1234"));

        click(screen, R.id.contactar_soporte);
        // Contacting support starts a chooser that wraps the e-mail intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail is a SENDTO to the support address.
        assertEquals("mailto:soporte@server.example", mail.getDataString());
        // Both subject and body carry the shop's RUT.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(TestSupport.SHOP_RUT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(TestSupport.SHOP_RUT));
    }
}
