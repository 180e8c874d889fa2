/*
 * Drives the login-related screens under Robolectric against the service that ServiceTestBase
 * provides. Each test opens the launcher, switches to its login tab, types into fields by id and
 * clicks buttons by their label. It then waits for a snackbar, toast or alert to show the expected
 * text. The helpers walk the decor view tree, so buttons and snackbars are found without knowing
 * their ids. A screen that a click starts is built from the intent that waitForStarted returns.
 * The last two tests check the remembered-login preference in both states.
 */
package com.melvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenex.bullionPart.ForgotPass;
import com.melvenex.bullionPart.MainActivity;
import com.melvenex.bullionPart.Register;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.LoginActivity;
import com.melvenex.terminalPart.MainActivityTerminal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The launcher's login tab: register, forgot password, log in. */
public class LoginTest extends ServiceTestBase {

    /** Opens the launcher's login tab, as its fifth button does. */
    private static LoginActivity openLogin() {
        // setup() takes the launcher through create, start and resume, so its tab host exists
        // before the button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fifthButton).performClick();
        // The tab's content belongs to the embedded LoginActivity, so a field found in the current
        // tab view leads to it through its context.
        Context c = MainActivity.tabHost.getCurrentView().findViewById(R.id.ed_username).getContext();
        // A view's context may be a wrapper around the activity, so it is unwrapped until an
        // Activity appears. A context that is neither would throw ClassCastException.
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // The cast holds only if the fifth button selects the LoginActivity tab; any other tab
        // fails here.
        return (LoginActivity) c;
    }

    /**
     * Depth-first pre-order walk: each view is added before its children, so a parent always comes
     * before its descendants in out.
     */
    private static void views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the button with the text, as the user does. */
    private static void click(Activity activity, String text) {
        // The tree is collected again on each call, so views added since the last click are
        // included.
        List<View> all = new ArrayList<>();
        views(activity.getWindow().getDecorView(), all);
        // The label must match exactly, case included. The first match in tree order is clicked,
        // so of two buttons with the same text only the earlier one is reachable.
        for (View v : all) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        // Throwing AssertionError makes a missing button fail the test instead of silently doing
        // nothing.
        throw new AssertionError("no button " + text);
    }

    /**
     * setText replaces the field's whole content. Typing a full mobile number after "98000"
     * therefore overwrites it rather than appending to it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until a snackbar on the screen shows the text. */
    private static boolean snack(Activity activity, String text) throws InterruptedException {
        // The tree is rebuilt inside every poll because the snackbar joins the hierarchy only
        // after the click.
        return waitFor(() -> {
            List<View> all = new ArrayList<>();
            views(activity.getWindow().getDecorView(), all);
            for (View v : all) {
                // Matching on the design library's snackbar_text id keeps other TextViews that
                // show the same words from counting.
                if (v.getId() == android.support.design.R.id.snackbar_text
                        && ((TextView) v).getText().toString().equals(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Waits until an alert shows the message. */
    private static boolean alert(String message) throws InterruptedException {
        // Only the most recent alert counts. An earlier alert with the message that has since been
        // replaced does not satisfy the wait.
        return waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", so a dialog without a message fails
            // the comparison instead of throwing.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    @Test
    public void registerChecksFieldsThenSendsTheInquiry() throws Exception {
        // The click only records the start, so the Register screen is built from the recorded
        // intent.
        click(openLogin(), "Register");
        Register reg = Robolectric.buildActivity(Register.class, waitForStarted(Register.class)).setup().get();

        // With every field empty, the company name is expected to be reported first.
        click(reg, "Register");
        assertTrue(snack(reg, "Fill Company Name"));
        type(reg, R.id.ed_companyname, "Soni Traders");
        type(reg, R.id.ed_name, "Kiran Patel");
        // Five digits fail the mobile check even though the name fields are filled; the ten digits
        // typed next pass it.
        type(reg, R.id.ed_mobile, "98000");
        click(reg, "Register");
        assertTrue(snack(reg, "Fill Mobile No"));
        type(reg, R.id.ed_mobile, "9800012345");
        // An address with nothing after "@" is expected to fail the email check.
        type(reg, R.id.ed_email, "kiran@");
        click(reg, "Register");
        assertTrue(snack(reg, "Fill Email Id"));

        type(reg, R.id.ed_email, "kiran@example.com");
        type(reg, R.id.ed_city, "Rajkot");
        // The service can't be reached: the user is told, and the fields are kept.
        String address = System.getProperty("melvenex.service");
        // Port 1 on the loopback address refuses the connection, so the request fails quickly.
        System.setProperty("melvenex.service", "http://127.0.0.1:1");
        click(reg, "Register");
        assertTrue(waitFor(() -> "please check your internet connection......".equals(ShadowToast.getTextOfLatestToast())));
        // The city still holding its value shows the form was not cleared after the failure.
        assertEquals("Rajkot", ((EditText) reg.findViewById(R.id.ed_city)).getText().toString());
        // The service address is restored before the retry so the second click reaches the
        // service.
        System.setProperty("melvenex.service", address);
        click(reg, "Register");
        // The success answer is a support-library AlertDialog, which ShadowAlertDialog does not
        // track, so ShadowDialog is checked instead.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Registration Successfully",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        // The first recorded inquiry carrying the typed name and company shows what was actually
        // sent.
        assertEquals("Kiran Patel", service.inquiries().get(0).get("Name"));
        assertEquals("Soni Traders", service.inquiries().get(0).get("CompanyName"));
        ((android.support.v7.app.AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK must start LoginActivity and finish the Register screen.
        waitForStarted(LoginActivity.class);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void forgotPasswordChecksFieldsAndShowsTheServiceAnswer() throws Exception {
        click(openLogin(), "Forgot Password?");
        ForgotPass fp = Robolectric.buildActivity(ForgotPass.class, waitForStarted(ForgotPass.class)).setup().get();

        // Submitting an empty form reports the username first.
        click(fp, "Submit");
        assertTrue(snack(fp, "Fill username"));
        type(fp, R.id.user_id, "5001");
        type(fp, R.id.email_id, "ravi@");
        click(fp, "Submit");
        assertTrue(snack(fp, "Fill Email Id"));

        // This address belongs to no account with login 5001, so the service answers with a
        // mismatch.
        type(fp, R.id.email_id, "meena@example.com");
        click(fp, "Submit");
        assertTrue(alert("Login ID and email address do not match."));
        // The matching address produces the service's success text as an alert.
        type(fp, R.id.email_id, "ravi@example.com");
        click(fp, "Submit");
        assertTrue(alert("Your password has been sent to your registered email address."));
    }

    @Test
    public void loginChecksFieldsAlertsBadCredentialsAndRemembersTheUser() throws Exception {
        LoginActivity login = openLogin();
        // Login checks the username before the password, so the first click reports only the
        // username.
        click(login, "Login");
        assertTrue(snack(login, "Fill username"));
        type(login, R.id.ed_username, "5001");
        click(login, "Login");
        assertTrue(snack(login, "Fill password"));
        type(login, R.id.ed_pass, "wrong");
        click(login, "Login");
        // Bad credentials show an alert and keep the login screen open.
        assertTrue(alert("Invalid Login ID or Password."));
        assertFalse(login.isFinishing());

        type(login, R.id.ed_username, "5001");
        type(login, R.id.ed_pass, "gold123");
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        click(login, "Login");
        waitForStarted(MainActivityTerminal.class);
        assertTrue(login.isFinishing());

        // Remembered: the next login screen is filled in and ticked.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("5001", ((EditText) next.findViewById(R.id.ed_username)).getText().toString());
        assertEquals("gold123", ((EditText) next.findViewById(R.id.ed_pass)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void loginWithoutRememberMeKeepsTheTerminalLoggedIn() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.ed_username, "5002");
        type(login, R.id.ed_pass, "silver456");
        // Remember me starts unticked, so this login is not remembered.
        assertFalse(((CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
        click(login, "Login");
        Intent intent = waitForStarted(MainActivityTerminal.class);

        MainActivityTerminal terminal = Robolectric.buildActivity(MainActivityTerminal.class, intent).setup().get();
        // A SessionManager on the application context reads the same session state the terminal
        // writes.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The terminal's LoginSync logs in again with the saved user: it must not be refused.
        assertTrue(waitFor(() -> session.isLoggedIn() || terminal.isFinishing()));
        assertTrue(session.isLoggedIn());
        assertFalse(terminal.isFinishing());
        Intent other;
        // Every recorded activity start is drained, and none may carry the logout extra.
        while ((other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(other.getBooleanExtra("LogoutUserFromApp", false));
        }

        // Not remembered: the next login screen starts empty and unticked.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) next.findViewById(R.id.ed_username)).getText().toString());
        assertFalse(((CheckBox) next.findViewById(R.id.checkBox1)).isChecked());
    }
}
