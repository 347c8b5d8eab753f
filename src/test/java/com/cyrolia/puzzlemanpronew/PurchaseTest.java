/*
 * Drives the full-version purchase through the UI and checks what it unlocks. The menu's
 * FullVersionButton starts the purchase, and Host.returnResult delivers its outcome to the menu.
 * The result is then read from GameClass preferences and from the puzzle list's locked row and
 * Create button. PaidWallet.set chooses whether the purchase counts as paid, and the @After hook
 * puts it back to unpaid.
 */
package com.cyrolia.puzzlemanpronew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appcoins.sdk.billing.PaidWallet;
import com.appcoins.sdk.billing.WalletBilling;
import com.cyrolia.puzzlemanpronew.main.GameClass;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Buying the full version from the menu and from the purchase popup. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void unpaid() {
        // PaidWallet.set is a static switch, so a test that leaves it true would make any later
        // test see a paid purchase.
        PaidWallet.set(false);
    }

    @Test
    public void unpaidMenuPurchaseUnlocksNothingAndReenablesButton() throws Exception {
        MenuActivity menu = Host.start(MenuActivity.class);
        View button = menu.findViewById(R.id.FullVersionButton);
        button.performClick();
        // The button stays disabled while the purchase is pending, which stops a second click from
        // starting another purchase.
        assertFalse(button.isEnabled());
        Host.returnResult(menu);
        // An unpaid result enables the button again, so the user can retry.
        assertTrue(button.isEnabled());
        assertFalse(GameClass.getInstance().preferences.fullVersion);
    }

    @Test
    public void lockedPuzzleAndCreateShowPopupThatBuysAndCloses() {
        SelectPuzzleActivity screen = Host.start(SelectPuzzleActivity.class);
        ViewGroup root = screen.findViewById(R.id.selectPuzzleMainView);
        // Row 1 is the blue square, which is locked in the free version; clicking it opens the
        // purchase popup in the list's main view instead of starting an activity.
        Host.row(screen, 1).performClick();
        TextView info = root.findViewById(R.id.infoLabel);
        // The popup text is the purchase_info string with its XXX placeholder replaced by the
        // price "1$".
        assertEquals(screen.getString(R.string.purchase_info).replace("XXX", "1$"), info.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        root.findViewById(R.id.button_week).performClick();
        // The weekly button hands off to WalletBilling's purchase activity.
        assertEquals(WalletBilling.PurchaseActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.button_close).performClick();
        // Delayed work on the main looper has to run before the popup is gone, so the looper is
        // advanced one second before the label is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(root.findViewById(R.id.infoLabel));

        // In the free version the Create button opens the same popup instead of
        // CreatePuzzleActivity.
        screen.findViewById(R.id.CreateButton).performClick();
        assertNotNull(root.findViewById(R.id.infoLabel));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void paidPurchaseDimsMenuButtonAndOpensLockedPuzzlesAndCreate() throws Exception {
        // With the wallet set to paid, returnResult below ends with fullVersion true.
        PaidWallet.set(true);
        MenuActivity menu = Host.start(MenuActivity.class);
        View button = menu.findViewById(R.id.FullVersionButton);
        button.performClick();
        Host.returnResult(menu);
        assertTrue(GameClass.getInstance().preferences.fullVersion);
        assertFalse(button.isEnabled());
        // After a paid purchase the button stays disabled and is dimmed to alpha 0.3.
        assertEquals(0.3f, button.getAlpha(), 0.001f);

        SelectPuzzleActivity screen = Host.start(SelectPuzzleActivity.class);
        View blue = Host.row(screen, 1);
        // The lock icon on the blue row is hidden once the full version is owned.
        assertEquals(View.GONE, blue.findViewById(R.id.CandauImage).getVisibility());
        blue.performClick();
        assertEquals(StartPuzzleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening the blue row selects its puzzle, whose id is p001b.
        assertEquals("p001b", GameClass.getInstance().llistaPuzzles.selectedPuzzle.idPuzzle);
        screen.findViewById(R.id.CreateButton).performClick();
        assertEquals(CreatePuzzleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
