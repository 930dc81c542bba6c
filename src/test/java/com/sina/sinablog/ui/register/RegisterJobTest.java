/*
 * Registers from the login screen. The test types a phone number, requests an SMS code until the
 * stub server records one, and fills in the password and the agreement box. It first submits a
 * code that differs from the one sent and checks that the screen stays open, then submits the real
 * code. Finally it checks that login finished with RESULT_OK and that the signed-in account got
 * the stub's nickname. LoginJobTest.newProcess and endProcess bracket each run, which uses the
 * h640dp screen qualifier.
 */
package com.sina.sinablog.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginActivity;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import stubserver.ApiStubServer;

/** Registering by phone and SMS code from the login screen, which signs the new account in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class RegisterJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
        LoginJobTest.newProcess();
    }

    @After
    public void stop() throws Exception {
        run.close();
        server.stop();
        LoginJobTest.endProcess();
    }

    @Test
    public void registerWithTheSmsCodeSignsTheNewAccountIn() throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // run.click returns the activity the click opened.
        Activity register = run.click(R.id.tv_register);
        assertEquals(RegisterActivity.class, register.getClass());
        LoginJobTest.type(register, R.id.register_input_phone_number, "13900000123");
        // The code arrives asynchronously, so tapUntil repeats the tap until the stub server holds
        // an SMS for the number.
        LoginJobTest.tapUntil(register, R.id.register_get_verification_code, () -> server.sentSms("13900000123") != null);
        String code = server.sentSms("13900000123");
        LoginJobTest.type(register, R.id.register_input_pwd, "pass123");
        ((CheckBox) register.findViewById(R.id.register_check_protocol)).setChecked(true);

        // Derived from the sent code so it always differs: 000000, or 111111 when 000000 was the
        // one sent.
        LoginJobTest.type(register, R.id.register_input_verification_code, code.equals("000000") ? "111111" : "000000");
        LoginJobTest.tapUntil(register, R.id.register_ok, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code shows the error toast and leaves the register screen open.
        assertFalse(register.isFinishing());

        LoginJobTest.type(register, R.id.register_input_verification_code, code);
        LoginJobTest.tapUntil(register, R.id.register_ok, register::isFinishing);
        run.back();
        // Once registration succeeds, going back reaches the login screen, which has finished
        // itself with RESULT_OK.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The nickname ends in 0123, the last four digits of 13900000123.
        assertEquals("用户0123", LoginManager.getInstance().getAccount().nickName);
    }
}
