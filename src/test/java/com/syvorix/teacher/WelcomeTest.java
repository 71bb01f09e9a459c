/*
 * Checks WelcomeActivity's routing: started with only a token saved, it clears the token and its
 * buttons open registration or login; with the clean-login flag and a token saved, it opens the
 * profile screen, or the main screen once the user-info flag is also saved, and then finishes.
 */
package com.syvorix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvorix.teacher.db.SharedPreHelper;

import org.junit.Test;

public class WelcomeTest extends ServerTest {

    @Test
    public void firstRunClearsTokenAndOffersLoginAndRegister() throws Exception {
        SharedPreHelper.saveToken("old");
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals("", SharedPreHelper.getToken());
        click(welcome, R.id.regist_button);
        assertEquals(RegistActivity.class.getName(), next(welcome));
        click(welcome, R.id.login_button);
        assertEquals(LoginActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void savedTokenOpensMainOrProfileByFlag() {
        SharedPreHelper.saveCleanLoginSign(true);
        SharedPreHelper.saveToken("token");
        assertEquals(UserInfoSettingActivity.class.getName(), next(start(WelcomeActivity.class)));
        SharedPreHelper.saveUserInfoSign(true);
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
        // next() takes each started intent off the queue, so null here shows that this start
        // opened no activity besides MainActivity.
        assertNull(next(welcome));
    }
}
